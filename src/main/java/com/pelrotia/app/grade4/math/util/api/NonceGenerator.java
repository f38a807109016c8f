package com.pelrotia.app.grade4.math.util.api;

import java.security.SecureRandom;

public class NonceGenerator {
    private static final SecureRandom random = new SecureRandom();
    public static String generateNonce() {
        return randomAlphanumeric(10);
    }

    /**
     * Generates a string of digits and lowercase letters by appending random non-negative integers
     * written in radix 36 until the requested length is reached.
     * @param length length of the generated String
     * @return generated alphanumeric string
     * */
    public static String randomAlphanumeric(int length) {
        String result = "";

        do {
            int token = random.nextInt();
            if (token < 0) {
                token = -token;
            }

            result += Integer.toString(token, 36);
        } while(result.length() < length);

        return result.substring(0, length);
    }
}
