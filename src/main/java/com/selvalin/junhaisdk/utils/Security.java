/*
 * Hashes UTF-8 text to lowercase hex, as MD5 or SHA-1, through one shared helper.
 */
package com.selvalin.junhaisdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {
    /**
     * @return the lowercase hex MD5 of the UTF-8 text
     */
    public static String generateMD5String(String text) {
        return hexDigest("MD5", text);
    }

    /**
     * @return the lowercase hex SHA-1 of the UTF-8 text
     */
    public static String encrypt(String text) {
        return hexDigest("SHA-1", text);
    }

    private static String hexDigest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, so MD5 yields 32 characters and SHA-1 yields
                // 40.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5 and SHA-1, so this is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
