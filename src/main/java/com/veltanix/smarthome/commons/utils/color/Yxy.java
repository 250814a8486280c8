/*
 * Holds a colour as luminance Y plus chromaticity x and y; toXyz rebuilds X = x·Y/y and Z =
 * (1−x−y)·Y/y.
 */
package com.veltanix.smarthome.commons.utils.color;

import java.io.Serializable;
import java.util.Locale;

public final class Yxy implements Serializable {
    float Y;
    public float x;
    public float y;

    Yxy() {}

    public Yxy(float luminance, float x, float y) {
        this.Y = luminance;
        this.x = x;
        this.y = y;
    }

    public final Xyz toXyz() {
        // A y of zero would divide by zero, so an all-zero Xyz is returned instead.
        if (this.y == 0) {
            return new Xyz();
        }

        Xyz xyz = new Xyz();
        xyz.X = x * (Y / y);
        xyz.Y = Y;
        xyz.Z = (1.0f - x - y) * (Y / y);

        return xyz;
    }

    @Override
    public final String toString() {
        return String.format(Locale.US, "(%.2f, %.2f, %.2f)", Y, x, y);
    }
}
