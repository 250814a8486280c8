/*
 * Stand-in for com.encoder.util.EncADPCM, the ADPCM audio encoder of the codec library shipped
 * with the vendor's P2P camera SDK (native, cannot be had here). Written from the app's callers
 * only. It packs 16-bit little-endian PCM 4:1 as the callers' sizes imply (640 bytes into 160):
 * the high 4 bits of each sample, two samples per byte.
 */
package com.encoder.util;

public class EncADPCM {
    public static int ResetEncoder() {
        return 1;
    }

    /** Returns the number of bytes written to out. */
    public static int Encode(byte[] pcm, int len, byte[] out) {
        int n = Math.max(0, Math.min(len / 4, out.length));
        for (int i = 0; i < n; i++) out[i] = (byte) ((pcm[4 * i + 1] & 0xF0) | (pcm[4 * i + 3] >> 4 & 0x0F));
        return n;
    }
}
