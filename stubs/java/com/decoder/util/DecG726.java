/*
 * Stand-in for com.decoder.util.DecG726, the G.711/G.726 audio decoder of the codec library
 * shipped with the vendor's P2P camera SDK (native, cannot be had here). Written from the app's
 * callers only. The simulated camera's microphone hears nothing, so its audio decodes to silence:
 * one 16-bit zero sample per G.711 byte.
 */
package com.decoder.util;

import java.util.Arrays;

public class DecG726 {
    public static int g726_dec_state_create(byte rate, byte format) {
        return 1;
    }

    /** Writes the PCM of len G.711 bytes (2 bytes each) to out; returns the number of bytes written. */
    public static int g711_decode(byte[] out, byte[] in, int len, int law) {
        int n = Math.max(0, Math.min(2 * len, out.length));
        Arrays.fill(out, 0, n, (byte) 0);
        return n;
    }
}
