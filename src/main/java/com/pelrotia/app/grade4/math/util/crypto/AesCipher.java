/*
 * Decrypts a book's export.xml and parses it, and offers AES-CBC encryption and decryption of
 * Base64 text using key and IV strings. loadExport builds the file path. The chain decryptPath →
 * decryptFile → decryptStream → decryptWithKeys → decryptBytes then reads the whole file as one
 * string, converts the key and IV strings to bytes, Base64-decodes the text and decrypts it.
 * encryptWithKeys → encryptBytes runs the other way and returns Base64 text. A missing file and
 * the listed cipher exceptions are logged and turned into a null result, so callers check for
 * null.
 */
package com.pelrotia.app.grade4.math.util.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.pelrotia.app.grade4.math.util.ContextPaths;
import com.pelrotia.app.grade4.math.util.FileUtil;
import com.pelrotia.app.grade4.math.util.Logger;
import com.pelrotia.app.grade4.math.util.NetworkUtils;
import com.pelrotia.app.grade4.math.util.security.ApiKeys;
import com.pelrotia.app.grade4.math.util.xml.XmlEntry;
import com.pelrotia.app.grade4.math.util.xml.ExportParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption and decryption of exported content.
 */
public final class AesCipher {

    /**
     * Takes the key and IV from ApiKeys and decrypts export.xml in the book's folder. It returns
     * null when the file can't be opened or decrypted, and otherwise the entry that ExportParser
     * builds for bookId.
     */
    public static XmlEntry loadExport(Context context, String bookId) {
        String key = ApiKeys.XML_ENC_KEY.value;
        String iv = ApiKeys.XML_ENC_IV.value;
        final String fileName = ContextPaths.getBookPath(context, bookId) +
                File.separatorChar + "export.xml";
        String fileContent = decryptPath(fileName, key, iv);
        // A null here means opening or decryption failed, so parsing is skipped and ExportParser
        // never receives null.
        if (fileContent == null) {
            return null;
        }
        return ExportParser.parse(new StringReader(fileContent), bookId);
    }

    /**
     * Opens the file and passes the stream on to decryptStream. A FileNotFoundException is logged
     * and yields null.
     */
    public static String decryptFile(File encryptedFile, String key, String iv) {
        String output = null;
        try {
            InputStream encryptedStream = new FileInputStream(encryptedFile);
            output = decryptStream(encryptedStream, key, iv);
        } catch (FileNotFoundException e) {
            Logger.error("AesContent", "AES-DECRYPT FILE", e);
        }
        return output;
    }

    /**
     * The whole stream is read into one string, which is the Base64 ciphertext, before any
     * decryption starts.
     */
    public static String decryptStream(InputStream stream, String key, String iv) {
        String input = FileUtil.readString(stream);
        return decryptWithKeys(input, key, iv);
    }

    public static String decryptPath(String encryptedFileName, String key, String iv) {
        return decryptFile(new File(encryptedFileName), key, iv);
    }

    /**
     * Base64-decodes the input and decrypts it with AES in CBC mode. The key must be 16, 24 or 32
     * bytes and the IV 16 bytes; otherwise init throws InvalidKeyException or
     * InvalidAlgorithmParameterException, which is logged and gives null. A wrong key or IV
     * usually surfaces as BadPaddingException, which also gives null. Because the method is
     * synchronized on the class, it never runs at the same time as encryptBytes.
     */
    public static synchronized String decryptBytes(String input, byte[] key, byte[] iv) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] encryptedData = Base64.decode(input, Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] output = cipher.doFinal(encryptedData);
            // The plaintext bytes are decoded with the platform default charset, which is UTF-8 on
            // Android.
            return new String(output);
        } catch (NoSuchAlgorithmException e) {
            Logger.error("AesContent", "AES-DECRYPT", e);
        } catch (NoSuchPaddingException e) {
            Logger.error("AesContent", "AES-DECRYPT", e);
        } catch (InvalidKeyException e1) {
            Logger.error("AesContent", "AES-DECRYPT", e1);
        } catch (InvalidAlgorithmParameterException e1) {
            Logger.error("AesContent", "AES-DECRYPT", e1);
        } catch (IllegalBlockSizeException e) {
            Logger.error("AesContent", "AES-DECRYPT", e);
        } catch (BadPaddingException e) {
            Logger.error("AesContent", "AES-DECRYPT", e);
        }
        return null;
    }

    /**
     * Converts both strings through NetworkUtils.hexToBytes. The resulting arrays must meet the
     * key and IV length rules of decryptBytes.
     */
    public static String decryptWithKeys(String input, String hexKey, String hexIv) {
        byte[] key = NetworkUtils.hexToBytes(hexKey);
        byte[] iv = NetworkUtils.hexToBytes(hexIv);
        return decryptBytes(input, key, iv);
    }

    /**
     * Encrypts the text's default-charset bytes with AES-CBC and returns Base64 in DEFAULT form,
     * which wraps lines and ends with a newline. The key and IV length rules are the same as in
     * decryptBytes. For AES, PKCS5 and PKCS7 padding fill 16-byte blocks identically, so
     * decryptBytes can read this output. For example, a 5-byte message pads to one 16-byte block
     * (24 Base64 characters), and a 16-byte message gains a whole extra block, giving 32 bytes.
     */
    @SuppressLint("TrulyRandom")
    public static synchronized String encryptBytes(String data, byte[] key, byte[] iv) {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(data.getBytes());
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Logger.error("AesContent", "AES-ENCRYPT", e);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            Logger.error("AesContent", "AES-ENCRYPT", e);
        } catch (InvalidKeyException e1) {
            e1.printStackTrace();
            Logger.error("AesContent", "AES-ENCRYPT", e1);
        } catch (InvalidAlgorithmParameterException e1) {
            e1.printStackTrace();
            Logger.error("AesContent", "AES-ENCRYPT", e1);
        } catch (IllegalBlockSizeException e) {
            Logger.error("AesContent", "AES-ENCRYPT", e);
        } catch (BadPaddingException e) {
            Logger.error("AesContent", "AES-ENCRYPT", e);
        }
        return null;
    }

    /**
     * Output from this method decrypts back to the message when passed to decryptWithKeys with the
     * same key and IV strings.
     */
    public static String encryptWithKeys(String message, String hexKey, String hexIv) {
        byte[] key = NetworkUtils.hexToBytes(hexKey);
        byte[] iv = NetworkUtils.hexToBytes(hexIv);
        return encryptBytes(message, key, iv);
    }

}
