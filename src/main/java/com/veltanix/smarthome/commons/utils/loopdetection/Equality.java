package com.veltanix.smarthome.commons.utils.loopdetection;

/**
 * An equality decides when two objects count as the same node in loop detection, and gives the hash code that goes
 * with it. It stands in for the objects' own equals and hashCode.
 */
interface Equality {

    /**
     * @param left the first object.
     * @param right the second object.
     * @return whether the objects are equal.
     */
    boolean equals(Object left, Object right);

    /**
     * @param object the object.
     * @return the hash code.
     */
    int hashcode(Object object);
}
