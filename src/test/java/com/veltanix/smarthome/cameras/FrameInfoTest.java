package com.veltanix.smarthome.cameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The 16-byte frame header the video and audio threads read. */
public class FrameInfoTest {

    private static byte[] header(int codec, int flags, int timestamp) {
        byte[] h = new byte[16];
        h[0] = (byte) codec;
        h[1] = (byte) (codec >> 8);
        h[2] = (byte) flags;
        h[3] = 1;
        h[4] = 2;
        h[12] = (byte) timestamp;
        h[13] = (byte) (timestamp >> 8);
        h[14] = (byte) (timestamp >> 16);
        h[15] = (byte) (timestamp >>> 24);
        return h;
    }

    @Test
    public void videoAndAudioHeadersAreRead() {
        FrameInfo info = new FrameInfo();

        info.put(header(78, 1, 0x89ABCDEF), 40);
        assertEquals(78, info.codecId);
        assertTrue(info.isIFrame());
        assertEquals(0x89ABCDEF, info.timestamp);
        assertEquals(1, info.camIndex);
        assertEquals(2, info.onlineNum);
        assertEquals(40, info.size);

        // Audio: bit 1 = 16-bit samples, the bits above select the rate (1 = 11025 Hz).
        info.put(header(137, 0x06, 0), 320);
        assertEquals(137, info.codecId);
        assertFalse(info.isIFrame());
        assertEquals(11025, info.mSampleRate);
        assertEquals(1, info.mDatabits);

        // An index past the table falls back to 8000 Hz.
        info.put(header(139, 9 << 2, 0), 160);
        assertEquals(8000, info.mSampleRate);
        assertEquals(0, info.mDatabits);
    }
}
