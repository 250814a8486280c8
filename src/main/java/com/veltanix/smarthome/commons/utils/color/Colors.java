package com.veltanix.smarthome.commons.utils.color;

import android.graphics.Color;

public final class Colors
{
    /**
     * Saturation and value are fixed at 1, so only the hue varies.
     */
    public static int convertHueToArgb(float hue) {
        return new Hsv(hue, 1.0f, 1.0f).toRgb().toArgb();
    }

    public static int convertYxyToArgb(Yxy yxy) {
        return yxy.toXyz().toRgb().toArgb();
    }

    /**
     * Converts an RGB colour to the Yxy colour model.
     *
     * @param rgb Colour in RGB model
     * @return Corresponding colour in the Yxy colour model
     */
    public static Yxy convertRgbToYxy(Rgb rgb) {
        /* conversion of RGB to XYZ in the sRGB (IEC 61966-2-1) colour space */
        float r = (rgb.r / 255.0f);
        // This is sRGB decoding: small values are linear and larger ones follow the 2.4 power
        // curve.
        if (r < 0.04045f)
            r = r / 12.92f;
        else
            r = (float)Math.pow((r + 0.055) / 1.055f, 2.4f);

        float g = (rgb.g / 255.0f);
        if (g < 0.04045f)
            g = g / 12.92f;
        else
            g = (float)Math.pow((g + 0.055) / 1.055f, 2.4f);

        float b = (rgb.b / 255.0f);
        if (b < 0.04045f)
            b = b / 12.92f;
        else
            b = (float)Math.pow((b + 0.055) / 1.055f, 2.4f);

        // This is the linear sRGB to XYZ matrix for the D65 white point.
        Xyz xyz = new Xyz (
                0.4124f * r + 0.3576f * g + 0.1805f * b,
                0.2126f * r + 0.7152f * g + 0.0722f * b,
                0.0193f * r + 0.1192f * g + 0.9505f * b);

        /* conversion from XYZ to Yxy */
        if (xyz.X == 0 && xyz.Y == 0 && xyz.Z == 0) {
            // Black has no chromaticity, because x and y would divide by zero. The D65 white point
            // is returned instead, with Y set to 1.
            return new Yxy(1.0f, 0.3127f, 0.3290f);
        } else {
            Yxy yxy = new Yxy();
            yxy.Y = xyz.Y;
            // x and y are X and Y divided by X + Y + Z.
            yxy.x = xyz.X / (xyz.X + xyz.Y + xyz.Z);
            yxy.y = xyz.Y / (xyz.X + xyz.Y + xyz.Z);

            return yxy;
        }
    }

     /**
     * Determines if the colour is bright or dark
     *
     * @param color The colour to process
     * @return Has the colour a bright hue?
     */
    public static boolean isBrightColor(int color) {
        // The weights 299, 587 and 114 sum to 1000, so brightness runs from 0 to 1. Pure green
        // gives 0.587 and counts as bright, while pure red gives 0.299 and does not.
        float brightness = ((Color.red   (color) / 255f) * 299f +
                            (Color.green (color) / 255f) * 587f +
                            (Color.blue  (color) / 255f) * 114f) / 1000f;
        return brightness > 0.56f;
    }
}
