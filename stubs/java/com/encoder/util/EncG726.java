/*
 * Stand-in for com.encoder.util.EncG726, the G.711/G.726 audio encoder of the codec library
 * shipped with the vendor's P2P camera SDK (native, cannot be had here). Written from the app's
 * callers only. It packs 16-bit little-endian PCM as the callers' sizes imply: G.711 keeps the
 * high byte of each sample (one byte per sample), G.726 the high 4 bits (two samples per byte).
 */
package com.encoder.util;

public class EncG726 {
    public static int g726_enc_state_create(byte rate, byte format) {
        return 1;
    }

    public static void g726_enc_state_destroy() {
    }

    /** Returns the number of bytes written to out. */
    public static int g711_encode(byte[] out, byte[] pcm, int len, int law) {
        int n = Math.max(0, Math.min(len / 2, out.length));
        for (int i = 0; i < n; i++) out[i] = pcm[2 * i + 1];
        return n;
    }

    /** outLen[0] gets the number of bytes written to out. */
    public static void g726_encode(byte[] pcm, int len, byte[] out, long[] outLen) {
        int n = Math.max(0, Math.min(len / 4, out.length));
        for (int i = 0; i < n; i++) out[i] = (byte) ((pcm[4 * i + 1] & 0xF0) | (pcm[4 * i + 3] >> 4 & 0x0F));
        outLen[0] = n;
    }
}
