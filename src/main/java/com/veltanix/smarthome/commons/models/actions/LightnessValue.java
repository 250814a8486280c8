/*
 * Decodes lightness as raw value / 254 (127 gives 0.5); toValue maps 0.5 to 254 and 1.0 to 0.
 */
package com.veltanix.smarthome.commons.models.actions;

public final class LightnessValue {
    public static LightnessValue fromValue(long value) {
        return new LightnessValue(value);
    }

    public float lightness;

    private LightnessValue(long value) {
        this.lightness = value / 254.0f;
    }

    public final long toValue() {
        return (long) (254.0f - ((this.lightness - 0.5f) * 2.0f * 254.0f));
    }
}
