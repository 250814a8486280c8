/*
 * Encrypts a short JSON string under a 16-byte key and decrypts it back, then checks a cut
 * ciphertext and a bad key.
 */
package com.veltanix.smarthome.commons.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gateway's payloads are AES/CBC under the gateway key; a damaged frame gives null, a bad key an empty result. */
@RunWith(RobolectricTestRunner.class)
public class CryptographerTest {

    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Test
    public void roundTripUnderTheGatewayKey() {
        // encrypt fills this IV array; the check below sees that its first four bytes are not all
        // zero.
        byte[] iv = new byte[16];
        byte[] cipher = Cryptographer.encrypt("{\"id\":7}", KEY, iv);
        // The 8-byte text pads to one 16-byte AES block.
        assertEquals(16, cipher.length);
        assertNotEquals(0, iv[0] | iv[1] | iv[2] | iv[3]);
        assertEquals("{\"id\":7}", Cryptographer.decryptToString(cipher, KEY, iv));

        // 15 bytes is not a whole block, so decryption fails and gives null.
        assertNull(Cryptographer.decryptToString(Arrays.copyOf(cipher, 15), KEY, iv));
        // A 5-byte key is no valid AES key length, and the result is an empty array.
        assertArrayEquals(new byte[0], Cryptographer.encrypt("x", new byte[5], iv));
    }
}
