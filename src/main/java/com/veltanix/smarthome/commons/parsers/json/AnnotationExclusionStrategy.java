/*
 * A Gson exclusion rule that skips any field annotated with Exclude, both when writing and when
 * reading, and never skips a whole class.
 */
package com.veltanix.smarthome.commons.parsers.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public final class AnnotationExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(Exclude.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        // Class-level exclusion is off, so only the per-field annotation decides what is left out.
        return false;
    }
}
