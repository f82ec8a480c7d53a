/*
 * Encrypts and decrypts files with AES, using a key derived from a password string through PBKDF2.
 * encrypt and decrypt both go through doCrypto, which derives the key, streams the input through a
 * Cipher in fixed-size chunks and writes the result to the output file. The salt is computed from
 * the string itself, so the same string always yields the same key, and that is what lets decrypt
 * undo encrypt. get256bitKey and getSecretkey turn such a key into Base64 text and back.
 */
package com.welrolor.securedcomm.utility;

import android.media.MediaCodec;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES";
    /**
     * Read buffer size in bytes; each loop pass feeds at most this many bytes to the cipher.
     */
    private static final int MAX_FILE_BUF = 1024;

    public static void encrypt(String key, File inputFile, File outputFile)
            throws MediaCodec.CryptoException {
        doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
    }

    public static void decrypt(String key, File inputFile, File outputFile)
            throws MediaCodec.CryptoException {
        doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
    }

    /**
     * Shared by encrypt and decrypt; cipherMode selects the direction. Any key, padding or I/O
     * error is rethrown as a CryptoException with code 0 and a fixed message, so the underlying
     * exception is not passed on.
     */
    private static void doCrypto(int cipherMode, String key, File inputFile,
                                 File outputFile) throws MediaCodec.CryptoException {
        try {
            SecretKey secretKey = generatedefault256bitkey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(cipherMode, secretKey);

            FileInputStream inputStream = new FileInputStream(inputFile);
            FileOutputStream outputStream = new FileOutputStream(outputFile);

            // With a non-empty buffer, read returns -1 at end of file and never 0, so the > 0 test
            // ends the loop only at end of file.
            byte[] inputBytes = new byte[MAX_FILE_BUF];
            int bytesRead;
            while ((bytesRead = inputStream.read(inputBytes)) > 0) {
                // Copies only the bytesRead valid bytes, so a short final read such as 300 of 1024
                // does not feed stale buffer contents to the cipher.
                byte[] outputBytes = new byte[bytesRead];
                for (int i = 0; i < bytesRead; i++) {
                    outputBytes[i] = inputBytes[i];
                }

                // update can return null while it holds back a partial block, so only non-null
                // output is written.
                byte[] output = cipher.update(outputBytes);
                if (output != null)
                    outputStream.write(output);
            }

            // doFinal processes the bytes still held in the cipher and completes the operation;
            // without it the tail of the data would be missing from the output file.
            byte[] output = cipher.doFinal();
            if (output != null)
                outputStream.write(output);

            outputStream.flush();
            inputStream.close();
            outputStream.close();

        } catch (NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException | IOException ex) {
            throw new MediaCodec.CryptoException(0, "Error encrypting/decrypting file");
        }
    }

    /**
     * Derives a 256-bit AES key from strKey with PBKDF2WithHmacSHA1 over 1920 iterations, using
     * the 64-char padded string as the password and a salt computed from it. If the key factory is
     * unavailable or rejects the spec, it prints the stack trace and returns null.
     */
    private static SecretKey generatedefault256bitkey(String strKey) {

        String fake256bitkey = getfake256bitkey(strKey);
        String strsalt = "";

        /*
            Build a 64 character salt from the padded key.

            Even positions add the key char's alphabet position modulo 10,
            odd positions add "y" or "n" depending on whether the char is a vowel.
         */
        for (int i = 0; i < 64; i++) {
            char ch = fake256bitkey.charAt(i);
            if (i % 2 == 0) {
                // Example for key "abc": the padded string is "abc" then 61 'a's, so i=0 'a' adds
                // "1", i=1 'b' adds "n", i=2 'c' adds "3", i=3 'a' adds "y", giving a salt that
                // starts "1n3y1y". For 'z' the position 26 adds "6".
                strsalt += getcharpos(ch) % 10;
            } else {
                strsalt += getcharisvow(ch).toLowerCase();
            }
        }

        //build the secret key salt as a byte array
        byte[] salt = strsalt.getBytes();
        //build the PBE key spec
        PBEKeySpec pbeKeySpec = new PBEKeySpec(fake256bitkey.toCharArray(), salt, 1920, 256);
        SecretKeyFactory keyFactory;
        SecretKey secretKey;
        SecretKeySpec secretKeySpec = null;
        try {
            keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            secretKey = keyFactory.generateSecret(pbeKeySpec);
            secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return secretKeySpec;
    }

    /**
     * Maps a letter to its alphabet position: lowercase by subtracting 96 and anything else by
     * subtracting 64, so both 'c' and 'C' give 3.
     */
    private static int getcharpos(char ch) {
        if (Character.isLowerCase(ch)) {
            return ch - 96;
        } else {
            return ch - 64;
        }
    }

    /**
     * strKey must be non-empty, since padding reads charAt(0), and only the first 64 chars of a
     * longer string are used. Example: "abc" becomes "abc" followed by 61 copies of 'a'.
     */
    private static String getfake256bitkey(String strKey) {

        /*
            Build a 64 character key: the chars of strKey, padded with
            its first char once strKey's length is reached.
         */
        String fake256bitkey = "";
        for (int i = 0, j = 0; i < 64; i++, j++) {
            if (strKey.length() > i) {
                fake256bitkey += strKey.charAt(j);
            } else {
                fake256bitkey += strKey.charAt(0);
                j = 0;
            }
        }
        return fake256bitkey;
    }

    /**
     * Case-insensitive vowel test that returns "Y" for a, e, i, o and u and "N" for everything
     * else, digits and symbols included.
     */
    private static String getcharisvow(char chr) {

        char vow = Character.toLowerCase(chr);
        if (vow == 'a' || vow == 'e' || vow == 'i' || vow == 'o' || vow == 'u') {
            return "Y";
        }
        return "N";
    }

    /**
     * Derives the same key doCrypto would use for strKey and returns its raw bytes as Base64 text;
     * Base64.DEFAULT may add line breaks.
     */
    public static String get256bitKey(String strKey) {
        SecretKey secretKey = generatedefault256bitkey(strKey);
        return Base64.encodeToString(secretKey.getEncoded(), Base64.DEFAULT);
    }

    /**
     * Reverses get256bitKey: decodes the Base64 text and wraps all decoded bytes as an AES key,
     * with no derivation step.
     */
    public static SecretKey getSecretkey(String strKey) {
        byte[] stringKey = Base64.decode(strKey, Base64.DEFAULT);
        return new SecretKeySpec(stringKey, 0, stringKey.length, "AES");
    }
}
