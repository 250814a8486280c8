/*
 * Stand-in for com.decoder.util.DecADPCM, the ADPCM audio decoder of the codec library shipped
 * with the vendor's P2P camera SDK (native, cannot be had here). Written from the app's callers
 * only. The inverse of com.encoder.util.EncADPCM: each byte holds the high 4 bits of two 16-bit
 * samples, which it writes as four bytes of little-endian PCM (the low 12 bits zero).
 */
package com.decoder.util;

public class DecADPCM {
    public static void ResetDecoder() {
    }

    /** Writes the PCM of len ADPCM bytes (4 bytes each) to out; returns the number of bytes written. */
    public static int Decode(byte[] in, int len, byte[] out) {
        int n = Math.max(0, Math.min(len, out.length / 4));
        for (int i = 0; i < n; i++) {
            out[4 * i] = 0;
            out[4 * i + 1] = (byte) (in[i] & 0xF0);
            out[4 * i + 2] = 0;
            out[4 * i + 3] = (byte) (in[i] << 4);
        }
        return 4 * n;
    }
}
