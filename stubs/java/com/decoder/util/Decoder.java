/*
 * Stand-in for com.decoder.util.Decoder, the video decoder interface of the codec library shipped
 * with the vendor's P2P camera SDK (native, cannot be had here). Written from the app's callers
 * only.
 */
package com.decoder.util;

import java.nio.ByteBuffer;

public abstract class Decoder {
    /** Size of the last decoded picture. */
    public static class FrameInfo {
        public int width;
        public int height;
    }

    /** Decodes one frame into RGB_565 pixels (width x height, rewound), or returns null. */
    public abstract ByteBuffer decode(byte[] frame, int length, FrameInfo info);
}
