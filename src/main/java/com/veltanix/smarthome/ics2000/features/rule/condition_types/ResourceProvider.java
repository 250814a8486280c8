package com.veltanix.smarthome.ics2000.features.rule.condition_types;

/**
 * Returns the string for a resource id, so callers need no Context.
 */
public interface ResourceProvider {
    String getString(int resId);
}
