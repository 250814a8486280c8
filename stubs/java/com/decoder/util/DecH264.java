/*
 * Stand-in for com.decoder.util.DecH264, the H.264 decoder of the codec library shipped with the
 * vendor's P2P camera SDK (native, cannot be had here). Written from the app's callers only. It
 * decodes the stand-in access units the simulated camera (com.tutk.IOTC.CameraDevice) sends: the
 * SPS and PPS a key frame starts with are skipped; the slice's payload holds width, height and
 * RGB565 colour as LE shorts; the result is a solid picture of that size and colour.
 */
package com.decoder.util;

import java.io.ByteArrayOutputStream;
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
        if (frame == null) return null;
        length = Math.min(length, frame.length);
        int at = 0;
        // Skips the parameter sets (NAL types 7 and 8) up to the slice.
        while (startCode(frame, at, length) && at + 4 < length
                && ((frame[at + 4] & 0x1F) == 7 || (frame[at + 4] & 0x1F) == 8)) {
            at += 4;
            while (at < length && !startCode(frame, at, length)) at++;
        }
        if (!startCode(frame, at, length)) return null;
        byte[] slice = payload(frame, at + 5, length);
        if (slice.length < 6) return null;
        int width = short16(slice, 0), height = short16(slice, 2);
        if (width <= 0 || height <= 0) return null;
        short colour = (short) short16(slice, 4);
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (pixels.hasRemaining()) pixels.putShort(colour);
        pixels.rewind();
        info.width = width;
        info.height = height;
        return pixels;
    }

    private static boolean startCode(byte[] b, int at, int length) {
        return at + 3 < length && b[at] == 0 && b[at + 1] == 0 && b[at + 2] == 0 && b[at + 3] == 1;
    }

    /** The bytes from..length without the emulation-prevention bytes (a 3 after two zeros). */
    private static byte[] payload(byte[] b, int from, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int zeros = 0;
        for (int i = from; i < length; i++) {
            if (zeros == 2 && b[i] == 3) {
                zeros = 0;
                continue;
            }
            out.write(b[i]);
            zeros = b[i] == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static int short16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }
}
