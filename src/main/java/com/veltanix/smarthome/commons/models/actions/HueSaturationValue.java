/*
 * Converts between a long and hue/saturation. Bits 16-31 hold a transition time, bits 8-15 the hue
 * on a 0-254 scale for 0-360 degrees, and bits 0-7 the saturation on a 0-254 scale for 0-1. The
 * Hsv and float constructors leave the transition time at 0.
 */
package com.veltanix.smarthome.commons.models.actions;

import com.veltanix.smarthome.commons.utils.color.Hsv;

public final class HueSaturationValue {
    private float hue;
    private float saturation;
    private int transitionTime;

    public static HueSaturationValue fromValue(long value) {
        return new HueSaturationValue(value);
    }

    private HueSaturationValue(long value) {
        this.transitionTime = (int) ((value >> 16) & 0xFFFFL);
        this.hue = ((int) (value >> 8) & 0xFF) * (360.0f / 254.0f);
        this.saturation = (value & 0xFF) / 254.0f;
    }

    public HueSaturationValue(Hsv color) {
        this.hue = color.hue;
        this.saturation = color.saturation;
    }

    public HueSaturationValue(float hue, float saturation) {
        this.hue = hue;
        this.saturation = saturation;
    }

    public final Hsv getColor() {
        return new Hsv(hue, saturation, 1);
    }

    public final long toValue() {
        long result = 0;

        result |= (long) this.transitionTime << 16;
        // For example 180 degrees gives 0.5*254 = 127, which the long constructor turns back into
        // 127*360/254 = 180.
        result |= (int) ((this.hue / 360) * 254.0f) << 8;
        result |= (int)(this.saturation * 254.0f);

        return result;
    }
}
