package com.norrobex.util2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hex digests: file names of cached downloads (one stable name per URL) and the signatures
 * of the app's JSON requests.
 */
public class FileNameResolver {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private static FileNameResolver instance;

    public static synchronized FileNameResolver getInstance() {
        if (instance == null) {
            instance = new FileNameResolver();
        }
        return instance;
    }

    /** File name of the cached copy of url: the lower-case MD5 hex of the URL ("" for null). */
    public String getFileName(String url) {
        if (url == null) {
            return "";
        }
        try {
            return encode(url, false);
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(url.hashCode());
        }
    }

    /** MD5 of the UTF-8 bytes of text as 32 hex digits, upper case when upperCase is set. */
    public static String encode(String text, boolean upperCase) throws UnsupportedEncodingException {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            out[2 * i] = HEX[(digest[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX[digest[i] & 0x0f];
        }
        String hex = new String(out);
        return upperCase ? hex.toUpperCase() : hex;
    }
}
