/*
 * Encrypts and decrypts short strings as Base64 with one AES key, taken from the first 16 bytes of
 * ApiKeys.DB_AES. The static initializers run in textual order, so the key exists before the
 * shared Cipher is created. Each call re-inits that stateful Cipher for its direction while
 * holding the class lock, so calls never interleave. Null or empty input is returned unchanged,
 * and any exception is logged and gives null.
 */
package com.pelrotia.app.grade4.math.util.crypto;

import android.util.Base64;

import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher {
	private static SecretKeySpec key;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    
    static {
    	// Reads bytes 0 to 15 of the default-charset encoding. If DB_AES encodes to fewer than 16
    	// bytes, SecretKeySpec throws and the class fails to initialize.
    	key = new SecretKeySpec(ApiKeys.DB_AES.value.getBytes(), 0, 16, "AES");
    }

    private static Cipher cipher;
    static {
        try {
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            Logger.trace("Crypt", "Exception during encryption init: " + e);
        }
    }

    public synchronized static String encrypt(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] utf8 = str.getBytes(UTF8);
            byte[] enc = cipher.doFinal(utf8);
            return Base64.encodeToString(enc, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.trace("Crypt", "Exception during encryption: " + e);
        }
        return null;
    }

    public synchronized static String decrypt(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] dec = Base64.decode(str, Base64.DEFAULT);
            return new String(cipher.doFinal(dec), UTF8);
        } catch (Exception e) {
            Logger.trace("Crypt ", "Exception during decryption: " + e);
        }
        return null;
    }
}
