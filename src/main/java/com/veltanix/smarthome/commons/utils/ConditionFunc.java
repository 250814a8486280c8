package com.veltanix.smarthome.commons.utils;

/**
 * A condition that is checked against a single value.
 */
public interface ConditionFunc<T> {

    /**
     * @param object the value to check.
     * @return true if the value meets the condition.
     */
    boolean validate(T object);
}
