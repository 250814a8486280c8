/*
 * Stand-in for com.decoder.util.DecH264, the H.264 decoder of the codec library shipped with the
 * vendor's P2P camera SDK (native, cannot be had here). Written from the app's callers only. It
 * decodes the stand-in pictures the simulated camera (com.tutk.IOTC.CameraDevice) sends: start
 * code 00 00 00 01, NAL byte, width, height and RGB565 colour as LE shorts at 5, 7 and 9; the
 * result is a solid picture of that size and colour.
 */
package com.decoder.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DecH264 extends Decoder {
    private static final DecH264 INSTANCE = new DecH264();

    /** Keeps no state between frames, so one instance serves every thread. */
    public static Decoder getInstance() {
        return INSTANCE;
    }

    @Override
    public ByteBuffer decode(byte[] frame, int length, FrameInfo info) {
        if (frame == null || length < 11 || frame.length < 11
                || frame[0] != 0 || frame[1] != 0 || frame[2] != 0 || frame[3] != 1) {
            return null;
        }
        int width = short16(frame, 5), height = short16(frame, 7);
        if (width <= 0 || height <= 0) return null;
        short colour = (short) short16(frame, 9);
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (pixels.hasRemaining()) pixels.putShort(colour);
        pixels.rewind();
        info.width = width;
        info.height = height;
        return pixels;
    }

    private static int short16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }
}
