package com.calravik.retail.android.internal.util;

import java.util.Objects;

/**
 * Option value containing some type other than None.
 *
 * @param <T> Type of the non-None contained value.
 */
public final class Some<T> implements Option<T> {
    private final T value;

    /**
     * Construct an instance of an Some class with the specified value. The value must be non-null; if a
     * null value is needed an None is more appropriate.
     *
     * @param value value the value to be present, must be non-null
     */
    public Some(T value) {
        // Null is rejected here, so get() on a Some never returns null.
        Objects.requireNonNull(value);
        this.value = value;
    }

    @Override
    public boolean isDefined() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Returns a string representation of this Some, suitable for debugging. The exact presentation
     * format is unspecified and may vary between implementations and versions.
     *
     * @return the string representation of this instance
     */
    @Override
    public String toString() {
        // Example: a Some holding 5 prints as "Some{5}".
        return new StringBuilder("Some{").append(value).append('}').toString();
    }

    /**
     * Returns the value that is present when this Optional is an Some. Note that this value is
     * guaranteed to be non-null.
     *
     * @return value the result of evaluating the Optional
     */
    @Override
    public T get() {
        return value;
    }

    /**
     * Returns true if the specified object is equal to this {@code Optional}, that is, a Some
     * holding an equal value.
     *
     * @param obj the object to be tested for equality
     * @return true is the specified object is equal to this {@code Optional}
     */
    @Override
    public boolean equals(Object obj) {
        // Exact class match, so a Some never equals a None or a subclass; the values are compared
        // with their own equals.
        return (obj != null) && obj.getClass().equals(Some.class) && this.value.equals(((Some<?>) obj).get());
    }

    /**
     * Returns the integer hash code of this Optional. This method returns the hash code of this
     * Optional's value.
     *
     * @return the integer hash code of this Optional
     */
    @Override
    public int hashCode() {
        // Matches equals: two Somes with equal values give the same hash.
        return value.hashCode();
    }

    @Override
    public T getOrElse(T fallback) {
        // The fallback is ignored, even when it is null.
        return value;
    }

    // Note: Some always holds a value, so orElse should always return this instance.
    @Override
    public Option<T> orElse(Option<T> fallback) {
        return this;
    }
}
