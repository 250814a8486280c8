/*
 * Stand-in for com.decoder.util.DecADPCM, the ADPCM audio decoder of the codec library shipped
 * with the vendor's P2P camera SDK (native, cannot be had here). Written from the app's callers
 * only. The simulated camera's microphone hears nothing, so its audio decodes to silence: four
 * bytes of 16-bit PCM per ADPCM byte (two 4-bit samples).
 */
package com.decoder.util;

import java.util.Arrays;

public class DecADPCM {
    public static void ResetDecoder() {
    }

    public static int Decode(byte[] in, int len, byte[] out) {
        int n = Math.max(0, Math.min(4 * len, out.length));
        Arrays.fill(out, 0, n, (byte) 0);
        return n;
    }
}
