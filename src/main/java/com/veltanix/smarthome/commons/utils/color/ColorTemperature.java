/*
 * Represents a colour temperature in Kelvin and turns it into a display colour by sampling a
 * palette bitmap. fromMiredTemperature converts mired to Kelvin as 1e6 / mired. toArgb converts
 * back to mired, clamps it to 0–600 and maps that range linearly onto the bitmap's columns,
 * reading the middle row. The bitmap is decoded on the first toArgb call and is then shared by
 * every instance.
 */
package com.veltanix.smarthome.commons.utils.color;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calex.smarthome.R;
import com.veltanix.smarthome.ApplicationContext;

/**
 * Color temperature in Kelvin (K).
 */
public final class ColorTemperature {

    private static Bitmap colorTemperatureMap;
    public float value;

    public static ColorTemperature fromMiredTemperature(float temperature) {
        // Zero mired would divide by zero, so it becomes 1e6 K, which toArgb reads back as 1
        // mired.
        if (temperature == 0) {
            return new ColorTemperature(1e6f);
        } else {
            return new ColorTemperature(1e6f / temperature);
        }
    }

    public ColorTemperature(float temperature) {
        value = temperature;
    }

    public final int toArgb() {
        if (colorTemperatureMap == null) {
            Resources resources = ApplicationContext.getInstance().getResources();

            // Load it without resampling to keep precision
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            colorTemperatureMap = BitmapFactory.decodeResource(resources, R.drawable.color_palette_temperature, options);
        }

        // (1e6f / value) converts the Kelvin value back to mired
        return colorTemperatureMap.getPixel(
                (int)((colorTemperatureMap.getWidth() - 1) * StrictMath.min(StrictMath.max(1e6f / value, 0.0f), 600.0f) / 600.0f),
                colorTemperatureMap.getHeight()/2);
    }
}
