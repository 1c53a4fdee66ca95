package com.norrobex.util2;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the app's own cached files (chapters are stored with AppConfig.cacheKey).
 * AES-128 in GCM mode (so a wrong key or an altered file is detected); the AES key is the first 16
 * bytes of the SHA-256 of the key text, and each result starts with its own random 12-byte IV.
 * What encrypt writes, decrypt with the same key reads back.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /** IV followed by the cipher text and its tag; null when data or key is null or encryption fails. */
    public static byte[] encrypt(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The plain bytes of what encrypt wrote. Data that is too short, altered or made with another
     * key gives an empty array, which readers take as an unreadable file.
     */
    public static byte[] decrypt(byte[] data, String key) {
        if (data == null || key == null || data.length < IV_LENGTH + TAG_BITS / 8) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
