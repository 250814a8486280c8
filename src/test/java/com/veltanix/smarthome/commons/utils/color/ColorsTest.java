/*
 * Checks HSV to RGB across the hue sectors, and RGB to xy chromaticity against the sRGB primaries
 * and the D65 white point. It also checks xy back to ARGB, and the packing of xy and colour-effect
 * values into single action values and back.
 */
package com.veltanix.smarthome.commons.utils.color;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.veltanix.smarthome.commons.models.actions.ColorEffectValue;
import com.veltanix.smarthome.commons.models.actions.XyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour conversions the colour screens send to lights, and the packed values they send. */
@RunWith(RobolectricTestRunner.class)
public class ColorsTest {

    /**
     * Formats a colour as "r,g,b", so one string equality checks all three channels.
     */
    private static String rgb(Rgb c) {
        return c.r + "," + c.g + "," + c.b;
    }

    @Test
    public void hsvSectorsGiveTheirRgb() {
        assertEquals("255,0,0", rgb(new Hsv(0, 1, 1).toRgb()));
        // Hue 30 is halfway through the red-to-yellow sector: green is 0.5 × 255 = 127.5, and the
        // expected 127 shows that the fraction is dropped.
        assertEquals("255,127,0", rgb(new Hsv(30, 1, 1).toRgb()));
        assertEquals("0,255,0", rgb(new Hsv(120, 1, 1).toRgb()));
        assertEquals("0,0,255", rgb(new Hsv(240, 1, 1).toRgb()));
        assertEquals("255,0,255", rgb(new Hsv(300, 1, 1).toRgb()));
        // Hue 360 wraps round to red, the same as hue 0.
        assertEquals("255,0,0", rgb(new Hsv(360, 1, 1).toRgb()));
        // Saturation 0.5 lifts the two zero channels to 255 × 0.5 = 127.5, which again shows as
        // 127.
        assertEquals("255,127,127", rgb(new Hsv(0, 0.5f, 1).toRgb()));
    }

    @Test
    public void rgbToXyGivesTheSrgbPrimariesAndWhiteAndBack() {
        Yxy red = Colors.convertRgbToYxy(new Rgb(255, 0, 0));
        // 0.64, 0.33 is the sRGB red primary; white below gives the D65 point 0.3127, 0.3290.
        assertEquals(0.64f, red.x, 0.001f);
        assertEquals(0.33f, red.y, 0.001f);
        Yxy white = Colors.convertRgbToYxy(new Rgb(255, 255, 255));
        assertEquals(0.3127f, white.x, 0.001f);
        assertEquals(0.3290f, white.y, 0.001f);
        // Black has no chromaticity: the white point stands in for it.
        Yxy black = Colors.convertRgbToYxy(new Rgb(0, 0, 0));
        // The tolerance is zero: black gives the white point exactly.
        assertEquals(0.3127f, black.x, 0f);
        // Back to ARGB at full brightness.
        assertEquals(Color.rgb(255, 0, 0), Colors.convertYxyToArgb(red));
        int orange = Colors.convertYxyToArgb(Colors.convertRgbToYxy(new Rgb(255, 127, 0)));
        assertEquals(255, Color.red(orange));
        // The round trip through xy may move green and blue by up to 2.
        assertEquals(127, Color.green(orange), 2);
        assertEquals(0, Color.blue(orange), 2);
    }

    @Test
    public void xyAndEffectValuesPackAndUnpack() {
        Yxy red = Colors.convertRgbToYxy(new Rgb(255, 0, 0));
        Yxy unpacked = XyValue.fromValue(new XyValue(red).toValue()).color;
        // After packing and unpacking, x and y must agree within 1/65535.
        assertEquals(red.x, unpacked.x, 1f / 65535);
        assertEquals(red.y, unpacked.y, 1f / 65535);

        // The loop effect keeps its type, direction, duration 120 and hue 180 through toValue and
        // fromValue.
        ColorEffectValue loop = ColorEffectValue.fromValue(new ColorEffectValue(ColorEffectValue.Type.COLOR_LOOP,
                ColorEffectValue.Direction.REVERSED, 120, 180).toValue());
        assertEquals(ColorEffectValue.Type.COLOR_LOOP, loop.type);
        assertEquals(ColorEffectValue.Direction.REVERSED, loop.direction);
        assertEquals(120, loop.duration);
        assertEquals(180, loop.hue, 0.01f);
        ColorEffectValue disco = ColorEffectValue.fromValue(new ColorEffectValue(ColorEffectValue.Type.DISCO,
                ColorEffectValue.Direction.NORMAL, 3, 0).toValue());
        assertEquals(ColorEffectValue.Type.DISCO, disco.type);
        assertEquals(3, disco.duration);
    }
}
