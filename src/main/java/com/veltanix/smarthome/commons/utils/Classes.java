/*
 * Checks whether a type is the same as, or a subtype of, at least one of several target classes.
 * The varargs form uses the object's runtime class, and an empty target list yields false.
 */
package com.veltanix.smarthome.commons.utils;

import java.util.Arrays;
import java.util.List;

public final class Classes {

    public static boolean isAssignableFrom(Object source, Class... target) {
        return isAssignableFrom(source.getClass(), Arrays.asList(target));
    }

    public static boolean isAssignableFrom(Class<?> source, List<Class> target) {
        for (Class clazz : target) {
            if (clazz.isAssignableFrom(source)) {
                return true;
            }
        }

        return false;
    }
}
