package com.veltanix.smarthome.cameras;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's bitmaps take pixels from a buffer only at 4 bytes a pixel, while the camera code
 * fills RGB_565 bitmaps from the decoder's buffer, as Android does: this shadow converts them.
 */
@Implements(Bitmap.class)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer source) {
        if (realBitmap.getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsFromBuffer(source);
            return;
        }
        ByteBuffer pixels = ((ByteBuffer) source).duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int[] argb = new int[realBitmap.getWidth() * realBitmap.getHeight()];
        for (int i = 0; i < argb.length; i++) argb[i] = argb(pixels.getShort() & 0xFFFF);
        setPixels(argb, 0, realBitmap.getWidth(), 0, 0, realBitmap.getWidth(), realBitmap.getHeight());
    }

    /** The opaque colour of an RGB565 value. */
    public static int argb(int c) {
        return 0xFF000000 | ((c >> 11) & 31) * 255 / 31 << 16 | ((c >> 5) & 63) * 255 / 63 << 8 | (c & 31) * 255 / 31;
    }
}
