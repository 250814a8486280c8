/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS5 padding under a caller-supplied key.
 * encrypt writes the IV it used into the caller's iv array, which must be kept with the ciphertext
 * and passed unchanged to decrypt. Crypto failures are printed and become return values: an empty
 * array from encrypt, null from decrypt and decryptToString.
 */
package com.veltanix.smarthome.commons.utils;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Cryptographer {

    public static final String TRANSFORMATION = String.format("%s/%s/%s", "AES", "CBC", "PKCS5Padding");
    private static Random random = new SecureRandom();

    public static byte[] encrypt(String src, byte[] key, byte[] iv) {
        return encrypt(src.getBytes(StandardCharsets.UTF_8), key, iv);
    }

    public static byte[] encrypt(byte[] src, byte[] key, byte[] iv) {
        // The key must be 16, 24 or 32 bytes; other lengths fail in init and yield an empty array.
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Let the cipher generate the IV and copy it out
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                AlgorithmParameters params = cipher.getParameters();
                IvParameterSpec ivParameterSpec = params.getParameterSpec(IvParameterSpec.class);
                // Copies iv.length bytes, so iv should be 16 bytes, the AES block size; a longer
                // array makes arraycopy throw.
                System.arraycopy(ivParameterSpec.getIV(), 0, iv, 0, iv.length);
            } else {
                // API 18: generate the IV here
                random.nextBytes(iv);
                // Either branch leaves the IV actually used in the caller's array, so callers
                // handle the result the same way on every API level.
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            }
            // Padding always adds at least one byte and rounds up to a whole block: 5 input bytes
            // give 16 bytes of ciphertext, and 16 give 32.
            return cipher.doFinal(src);
        } catch (NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException |
                 InvalidKeyException | InvalidParameterSpecException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public static byte[] decrypt(byte[] buf, byte[] key, byte[] iv) {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
            // A wrong key or IV usually shows up here as BadPaddingException, which gives null
            // rather than an exception.
            return cipher.doFinal(buf);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptToString(byte[] buf, byte[] key, byte[] iv) {
        byte[] result = decrypt(buf, key, iv);
        return result == null ? null : new String(result, StandardCharsets.UTF_8);
    }
}
