package com.calravik.retail.android.internal.util;

import java.util.Optional;

/**
 * A container object which may or may not contain a non-null value.
 *
 * @param <T> Type of the value stored by this Optional
 */
public interface Option<T> {
    /**
     * If a value is present in this Optional, returns the value, otherwise throws IndexOutOfBounds.
     *
     * @return the non-null value held by this Optional
     * @throws IndexOutOfBoundsException if there is no value present
     * @see Option#isDefined()
     */
    T get();

    /**
     * Returns {@code true} if there is a value present, otherwise {@code false}.
     *
     * @return {@code true} if there is a value present, otherwise {@code false}
     */
    boolean isDefined();

    /**
     * Return {@code true} if there is no value present, otherwise {@code false}.
     *
     * @return {@code true} if there is no value present, otherwise {@code false}
     */
    boolean isEmpty();

    /**
     * Return the value if present, otherwise return {@code other}.
     *
     * @param other the value to be returned if there is no value present, may
     *              be null
     * @return the value, if present, otherwise {@code other}
     */
    T getOrElse(T other);

    /**
     * Return the contained value, if present, otherwise return {@code other}.
     *
     * @param other the Optional to be returned, if no value is present.
     *              May not be null.
     * @return a {@code Optional} with a value present if the original
     * {@code Optional} has a value present, otherwise {@code other}
     */
    Option<T> orElse(Option<T> other);

    /**
     * Converts this {@link Option} to its standard library {@link Optional} counterpart.
     *
     * @return an Optional with a value present if this option has a value, otherwise
     * an empty Optional.
     */
    default Optional<T> toOptional() {
        // Some never holds null, so Optional.of cannot throw here.
        if (isDefined()) {
            return Optional.of(get());
        }
        return Optional.empty();
    }
}
