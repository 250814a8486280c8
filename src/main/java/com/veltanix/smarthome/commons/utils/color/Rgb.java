package com.veltanix.smarthome.commons.utils.color;

import android.graphics.Color;

/**
 * A colour as alpha, red, green and blue channels of 0 to 255 each.
 */
public final class Rgb {
    public int a;
    public int r;
    public int g;
    public int b;

    Rgb() {}

    /**
     * @param argb colour int as Android packs it (0xAARRGGBB).
     */
    public Rgb(int argb) {
        this(Color.alpha(argb), Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    /**
     * An opaque colour.
     */
    public Rgb(int r, int g, int b) {
        this(255, r, g, b);
    }

    public Rgb(int a, int r, int g, int b) {
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * Clamps a channel value to 0..255.
     */
    public static int constrain(int value) {
        return Math.max(0, Math.min(255, value));
    }

    public final int toArgb() {
        return Color.argb(a, r, g, b);
    }
}
