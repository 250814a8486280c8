/*
 * Stand-in for com.decoder.util.DecG726, the G.711/G.726 audio decoder of the codec library
 * shipped with the vendor's P2P camera SDK (native, cannot be had here). Written from the app's
 * callers only. The inverse of com.encoder.util.EncG726's G.711: each byte is the high byte of a
 * 16-bit sample, which it writes as little-endian PCM (the low byte zero).
 */
package com.decoder.util;

public class DecG726 {
    public static int g726_dec_state_create(byte rate, byte format) {
        return 1;
    }

    /** Writes the PCM of len G.711 bytes (2 bytes each) to out; returns the number of bytes written. */
    public static int g711_decode(byte[] out, byte[] in, int len, int law) {
        int n = Math.max(0, Math.min(len, out.length / 2));
        for (int i = 0; i < n; i++) {
            out[2 * i] = 0;
            out[2 * i + 1] = in[i];
        }
        return 2 * n;
    }
}
