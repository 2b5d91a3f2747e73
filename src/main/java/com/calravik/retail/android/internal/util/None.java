package com.calravik.retail.android.internal.util;

/**
 * Option value indicating an absence of a value.
 *
 * @param <T> Type of the absent value.
 */
@SuppressWarnings("unchecked")
public final class None<T> implements Option<T> {
    /**
     * One shared instance serves every type parameter; the cast in getInstance is sound because
     * None holds no T.
     */
    private static final None<Object> INSTANCE = new None<>();

    public static <T> None<T> getInstance() {
        return (None<T>) INSTANCE;
    }

    private None() {
    }

    @Override
    public boolean isDefined() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }


    /**
     * Returns a string representation of this Optional suitable for debugging. The exact form of the
     * string representation is unspecified and may vary between implementations or versions.
     *
     * @return A string representation of this value, usually a string beginning with "None" or "Some".
     */
    @Override
    public String toString() {
        return "None";
    }

    /**
     * Returns the value when this instance represents the value of an Some, or throws an
     * IndexOutOfBoundsException when this instance represents the value of an None.
     * <p>
     * This method always throws, as None represents the absence of a value.
     *
     * @return The underlying value.
     * @throws IndexOutOfBoundsException when no value exists, as this instance represents the value of
     *                                   an None.
     */
    @Override
    public T get() {
        throw new IndexOutOfBoundsException("Option is empty");
    }

    /**
     * Returns true if the specified object is equal to this Option. The specified object is considered
     * equal if and only if it is also an instance of an None class.
     *
     * @param obj the object to be tested for equality.
     * @return true is the specified object is equal to this Option.
     */
    @Override
    public boolean equals(Object obj) {
        // Checks the exact class; any None instance is equal to any other, whatever its type
        // parameter.
        return obj != null && obj.getClass().equals(None.class);
    }

    /**
     * Returns the integer hash code of this Option. Because None has no immutable state, it will
     * always return the value {@code 0}.
     *
     * @return {@code 0}, always.
     */
    @Override
    public int hashCode() {
        // Constant 0, consistent with equals treating every None as equal.
        return 0;
    }

    // Note: None is intended to represent absence, not an actual value. This means that an instance's
    // getOrElse() should always return the |fallback| argument.
    @Override
    public T getOrElse(T fallback) {
        return fallback;
    }

    // Note: None is intended to represent absence, not an actual value. This means that an instance's
    // orElse() should always return |fallback|.
    @Override
    public Option<T> orElse(final Option<T> fallback) {
        return fallback;
    }
}
