/*
 * Stand-in for com.encoder.util.EncSpeex, the Speex audio encoder of the codec library shipped
 * with the vendor's P2P camera SDK (native, cannot be had here). Written from the app's callers
 * only. It packs the samples into the caller's frame buffer: the high byte of evenly spaced
 * samples, one per output byte.
 */
package com.encoder.util;

public class EncSpeex {
    public static int InitEncoder(int mode) {
        return 1;
    }

    public static void UninitEncoder() {
    }

    /** Returns the number of bytes written to out. */
    public static int Encode(short[] samples, int count, byte[] out) {
        int n = Math.min(count, samples.length);
        if (n <= 0) return 0;
        for (int i = 0; i < out.length; i++) out[i] = (byte) (samples[(int) ((long) i * n / out.length)] >> 8);
        return out.length;
    }
}
