/*
 * Holds CIE XYZ values and converts them to an opaque 8-bit sRGB colour scaled to full brightness.
 */
package com.veltanix.smarthome.commons.utils.color;

import java.util.Locale;

public final class Xyz {
    float X;
    float Y;
    float Z;

    Xyz() {}

    public Xyz(float x, float y, float z) {
        X = x;
        Y = y;
        Z = z;
    }

    public final Rgb toRgb() {
        // Linear sRGB from XYZ through the sRGB matrix; colours outside the sRGB gamut give
        // negative channels here.
        float r = X * 3.2406f + Y * -1.5372f + Z * -0.4986f;
        float g = X * -0.9689f + Y * 1.8758f + Z * 0.0415f;
        float b = X * 0.0557f + Y * -0.2040f + Z * 1.0570f;

        if ( r > 0.0031308f ) r = (float)(Math.pow( r, ( 1 / 2.4 ) ) * 1.055f - 0.055f); else r = 12.92f * r;
        if ( g > 0.0031308f ) g = (float)(Math.pow( g, ( 1 / 2.4 ) ) * 1.055f - 0.055f); else g = 12.92f * g;
        if ( b > 0.0031308f ) b = (float)(Math.pow( b, ( 1 / 2.4 ) ) * 1.055f - 0.055f); else b = 12.92f * b;

        // Dividing by the largest channel drops the luminance and keeps only the channel ratios:
        // encoded r=0.5, g=0.25, b=0.25 becomes 255, 127, 127 before Rgb.constrain.
        float max = Math.max(r, Math.max(b, g));

        Rgb rgb = new Rgb();
        rgb.a = 255;
        rgb.r = Rgb.constrain((int)( r / max * 255 ));
        rgb.g = Rgb.constrain((int)( g / max * 255 ));
        rgb.b = Rgb.constrain((int)( b / max * 255 ));

        return rgb;
    }

    @Override
    public final String toString() {
        return String.format(Locale.US, "(%.2f, %.2f, %.2f)", X, Y, Z);
    }
}
