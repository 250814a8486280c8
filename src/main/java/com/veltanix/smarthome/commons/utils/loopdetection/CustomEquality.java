package com.veltanix.smarthome.commons.utils.loopdetection;

/**
 * An custom equality is a type of equality which accepts instance of one type and one extended type to be compared
 * with one another. Subclasses should specifies the actual logic for equality and hashcode.
 */
abstract class CustomEquality<T> implements Equality {

    private Class<T> type;

    /**
     * Constructs a custom equality.
     *
     * @param type the type.
     */
    CustomEquality(Class<T> type) {
        this.type = type;
    }

    @Override
    public final boolean equals(Object left, Object right) {
        // Both objects must be of the type. Otherwise the result is false, even if their own
        // equals would return true.
        return
                type.isAssignableFrom(left.getClass()) &&
                type.isAssignableFrom(right.getClass()) &&
                customEquals(type.cast(left), type.cast(right));
    }

    @Override
    public final int hashcode(Object object) {
        // Objects outside the type keep their own hash code. Equals never matches them through
        // this equality anyway.
        if (type.isAssignableFrom(object.getClass())) {
            return customHashcode(type.cast(object));
        } else {
            return object.hashCode();
        }
    }

    /**
     * @param left the first object.
     * @param right the second object.
     * @return whether the objects are equal.
     */
    abstract boolean customEquals(T left, T right);

    /**
     * @param object the object.
     * @return the hash code.
     */
    abstract int customHashcode(T object);
}
