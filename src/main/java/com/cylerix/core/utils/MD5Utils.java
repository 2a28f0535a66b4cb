/*
 * Hashes the UTF-8 bytes of a string with MD5 and checks text against a stored hex digest;
 * getMD5String is md5 under another name.
 */
package com.cylerix.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex: hashed numbers for the mark tables, the request signature and the
 * secret-contact password.
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The high nibble comes first, each as one lowercase hex digit, so the 16-byte
                // digest becomes 32 characters; a byte of -1 (0xFF) gives "ff".
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getMD5String(String text) {
        return md5(text);
    }

    public static boolean checkMD5(String text, String md5) {
        // A null expected hash gives false. Case is ignored, so an uppercase stored digest still
        // matches.
        return md5 != null && md5.equalsIgnoreCase(md5(text));
    }
}
