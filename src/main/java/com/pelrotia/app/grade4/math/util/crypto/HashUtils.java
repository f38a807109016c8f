/*
 * Hashes a text with SHA-256 in one static call, turning the 32 digest bytes into 64 hex
 * characters.
 */
package com.pelrotia.app.grade4.math.util.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of the login token: SHA-256 of the UTF-8 text, as lowercase hex.
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a Byte, %02x prints the unsigned value padded to two digits, so (byte) -1
                // gives "ff" and 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
