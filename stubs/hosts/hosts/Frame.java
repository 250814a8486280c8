// Stand-in code: the gateway's side of the LAN message format, written from what the app's
// Message class reads and writes: a 43-byte header with little-endian numbers, then a payload
// that is a 16-byte IV and AES/CBC/PKCS5 ciphertext under the gateway key (or plain bytes).
package hosts;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Frame {

    static final int ANNOUNCEMENT = 0x03, DEVICE_LINK_REQUEST = 0x04, UPDATE_USER_SETTINGS = 0x11,
            GET_USER_SETTINGS = 0x12, CONTROL_ENTITY = 0x80, CREATE_ENTITY = 0x81, DELETE_ENTITY = 0x82,
            UPDATE_ENTITY = 0x83, REMOTE_REBOOT = 0xB4, NEXT = 0xFB, ACK = 0xFC, NAK = 0xFD;

    /** Header offsets of the eight versions: global, settings, device state, device data, area data,
     *  rule state, rule data, scene data. */
    static final int GLOBAL = 0, SETTINGS = 1, DEVICE_STATE = 2, DEVICE_DATA = 3, AREA_DATA = 4,
            RULE_STATE = 5, RULE_DATA = 6, SCENE_DATA = 7;

    private static final SecureRandom RANDOM = new SecureRandom();

    final byte[] header;
    byte[] data = new byte[0];

    Frame(byte[] bytes, int length) {
        header = Arrays.copyOf(bytes, 43);
        int n = (int) Math.min(get(41, 2), Math.max(0, length - 43));
        data = Arrays.copyOfRange(bytes, 43, 43 + n);
    }

    Frame(int type, byte[] mac, int frameNumber) {
        header = new byte[43];
        header[0] = (byte) frameNumber;
        header[2] = (byte) type;
        System.arraycopy(mac, 0, header, 3, 6);
        put(9, 4, 1 + (RANDOM.nextLong() & 0x7ffffffeL));
    }

    int frame() { return header[0] & 0xff; }
    int segment() { return header[1] & 0xff; }
    int type() { return header[2] & 0xff; }
    byte[] mac() { return Arrays.copyOfRange(header, 3, 9); }
    long entityId() { return get(29, 4); }
    int version(int index) { return (int) get(13 + 2 * index, 2); }

    Frame segment(int n) { header[1] = (byte) n; return this; }
    Frame entityId(long id) { put(29, 4, id); return this; }
    Frame versions(int[] v) { for (int i = 0; i < 8; i++) put(13 + 2 * i, 2, v[i]); return this; }

    Frame data(byte[] bytes) {
        data = bytes;
        put(41, 2, bytes.length);
        return this;
    }

    Frame json(String json, byte[] key) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            return data(concat(iv, cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(json.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The payload decrypted with the key, or as plain text when key is null. */
    String json(byte[] key) {
        if (key == null) return new String(data, StandardCharsets.UTF_8);
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 16)).doFinal(data, 16, data.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    byte[] bytes() { return concat(header, data); }

    static byte[] encrypt(String text, byte[] key) {
        return new Frame(0, new byte[6], 0).json(text, key).data;
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private long get(int offset, int size) {
        long v = 0;
        for (int i = size - 1; i >= 0; i--) v = (v << 8) | (header[offset + i] & 0xff);
        return v;
    }

    private void put(int offset, int size, long v) {
        for (int i = 0; i < size; i++) header[offset + i] = (byte) (v >>> (8 * i));
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }

    static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
