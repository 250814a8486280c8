package com.veltanix.smarthome.commons.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class UuidUtils {

    /**
     * @return the 16 bytes of the UUID: the most significant 64 bits, then the least significant,
     * each big-endian as UUID.toString() writes them.
     */
    public static byte[] uuidToBytes(UUID uuid) {
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }
}
