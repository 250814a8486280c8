package com.veltanix.smarthome.commons.utils;

/**
 * Common interface to compare actions, conditions or rules with another one.
 */
public interface Matcher {

    /**
     * Determine if current matcher matches a given object.
     *
     * @param object model object to compare against.
     * @return true if it matches, else false.
     */
    boolean matches(Object object);
}
