/*
 * Stand-in for com.tutk.IOTC.Packet, the byte-order helpers of the vendor's P2P camera SDK, which
 * cannot be had here. Written from the app's callers only. All numbers are little-endian.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

public class Packet {
    public static byte[] intToByteArray_Little(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    public static byte[] shortToByteArray_Little(short value) {
        return new byte[]{(byte) value, (byte) (value >>> 8)};
    }

    public static int byteArrayToInt_Little(byte[] data) {
        return byteArrayToInt_Little(data, 0);
    }

    public static int byteArrayToInt_Little(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    public static short byteArrayToShort_Little(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    /** The 16-bit samples of the first byteLength bytes. */
    public static short[] byteArray2shortArray_Little(byte[] data, int byteLength) {
        short[] samples = new short[byteLength / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = byteArrayToShort_Little(data, 2 * i);
        }
        return samples;
    }

    /** The text up to the first NUL byte (or the whole array), as UTF-8. */
    public static String getString(byte[] data) {
        int end = 0;
        while (end < data.length && data[end] != 0) end++;
        return new String(data, 0, end, StandardCharsets.UTF_8);
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString().toUpperCase();
    }
}
