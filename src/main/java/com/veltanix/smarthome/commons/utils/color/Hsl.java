package com.veltanix.smarthome.commons.utils.color;

import android.support.v4.graphics.ColorUtils;

import java.util.Locale;

public final class Hsl {
    public float hue;
    public float saturation;
    public float lightness;

    Hsl() {}

    /** HSL hue reference points **
     * <pre>
     *     0° (R=255, G=0, B=0) -> Red
     *    60° (R=255, G=255, B=0) -> Yellow
     *   120° (R=0, G=255, B=0) -> Green
     *   180° (R=0, G=255, B=255) -> Cyan
     *   240° (R=0, G=0, B=255) -> Blue
     *   300° (R=255, G=0, B=255) -> Magenta
     * </pre>
     */
    public Hsl(float hue, float lightness) {
        // Saturation is always 1 here; only hue and lightness are taken from the caller.
        this.hue = hue;
        this.saturation = 1.0f;
        this.lightness = lightness;
    }

    public final Rgb toRgb() {
        // HSLToColor expects hue in degrees from 0 to 360, and saturation and lightness from 0 to
        // 1.
        return new Rgb(ColorUtils.HSLToColor(new float[] { hue, saturation, lightness }));
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof Hsl) {
            Hsl hsl = (Hsl)obj;
            // Floats are compared exactly, so values that differ only by rounding are unequal.
            return (this.hue == hsl.hue && this.saturation == hsl.saturation && this.lightness == hsl.lightness);
        }

        return false;
    }

    @Override
    public final String toString() {
        return String.format(Locale.US,"(%3f, %2f, %2f)", hue, saturation, lightness);
    }
}
