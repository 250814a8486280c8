/*
 * Converts a raw 0-254 hue value to degrees, so 127 gives 180.
 */
package com.veltanix.smarthome.commons.models.actions;

public final class HueValue {
    public float hue;

    public static HueValue fromValue(long value) {
        return new HueValue(value);
    }

    private HueValue(long value) {
        hue = value * 360.0f / 254.0f;
    }
}
