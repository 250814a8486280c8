/*
 * Decodes a received frame header from a byte array laid out little-endian: codec id in bytes 0–1,
 * flags in byte 2, camera index in byte 3, user count in byte 4 and timestamp in bytes 12–15. put
 * must run before the other methods. The flags byte yields the sample rate, the data-bit flag and
 * the I-frame bit, while width, height and mChannel are not read from the data.
 */
package com.veltanix.smarthome.cameras;

import java.util.Locale;

/**
 * Information about a frame.
 */
final class FrameInfo {

    public short codecId;
    public byte flags;
    public int mSampleRate;
    public int mDatabits;
    public int mChannel;

    public int camIndex;
    public byte onlineNum;
    public int timestamp;
    public int videoWidth;
    public int videoHeight;
    public int size;

    public final void put(byte[] data, int size) {
        // Bytes 0x8A, 0x00 give codec id 138.
        codecId = (short) ((data[0] & 0xFF) | (data[1] & 0xFF) << 8);
        flags = data[2];
        // Bits 2 and up of flags pick the rate: flags 0x0E shifts to 3, giving 16000. A negative
        // flags byte is sign-extended before the shift and lands in default with 8000, as does any
        // index above 8.
        switch (flags >>> 2) {
            case 0:
                mSampleRate = 8000;
                break;
            case 1:
                mSampleRate = 11025;
                break;
            case 2:
                mSampleRate = 12000;
                break;
            case 3:
                mSampleRate = 16000;
                break;
            case 4:
                mSampleRate = 22050;
                break;
            case 5:
                mSampleRate = 24000;
                break;
            case 6:
                mSampleRate = 32000;
                break;
            case 7:
                mSampleRate = 44100;
                break;
            case 8:
                mSampleRate = 48000;
                break;
            default:
                mSampleRate = 8000;
                break;
        }
        mDatabits = flags & 2;
        // Bit 1 of flags becomes 1 or 0; the speaker thread's flags value 2 decodes to rate 8000
        // and data bits 1.
        mDatabits = (mDatabits == 2) ? 1 : 0;
        camIndex = data[3];
        onlineNum = data[4];
        // Bytes 0x10, 0x27, 0x00, 0x00 give timestamp 10000.
        timestamp = (data[15] & 0xFF) << 24 | (data[14] & 0xFF) << 16 | (data[13] & 0xFF) << 8 | (data[12] & 0xFF);
        videoWidth = 0;
        videoHeight = 0;
        this.size = size;
    }

    public final boolean isIFrame() {
        return ((flags & 1) == 1);
    }

    @Override
    public final String toString() {
        return String.format(Locale.US, "codec id: %d, flags: %s, sample rate: %d, data bits: %s, camera index: %d, camera channel: %d, user count: %d, timestamp: %d, width: %d, height: %d",
                codecId, Integer.toHexString(flags), mSampleRate, Integer.toHexString(mDatabits), camIndex, mChannel, onlineNum, timestamp, videoWidth, videoHeight);
    }
}
