/*
 * Wraps AES in CBC mode with PKCS5 padding for string messages, turning key and IV strings into
 * fixed-size buffers and moving ciphertext as Base64 text, and also offers MD5 and SHA-256 hex
 * digests and a random hex IV generator. The cipher and the key and IV buffers are static and
 * shared by every caller, so the constructor or initCryptLib must run before encrypt or decrypt;
 * otherwise _key is null and encryptDecrypt fails. Each encrypt or decrypt call overwrites those
 * shared buffers.
 */
package com.welrolor.securedcomm.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptLib {
    static String charsetName = "UTF-8";
    static Cipher _cx;
    static byte[] _key;
    static byte[] _iv;

    /**
     * Allocates the same static state as initCryptLib; constructing an instance replaces the
     * cipher and buffers for every caller.
     */
    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        _cx = Cipher.getInstance("AES/CBC/PKCS5Padding");
        _key = new byte[32]; //256 bit key space
        _iv = new byte[16]; //128 bit IV
    }

    public static void initCryptLib() throws NoSuchPaddingException, NoSuchAlgorithmException {
        _cx = Cipher.getInstance("AES/CBC/PKCS5Padding");
        _key = new byte[32]; //256 bit key space
        _iv = new byte[16]; //128 bit IV
    }


    /**
     * Hex-encodes each digest byte, left-padding to two digits, so byte 0x0A becomes "0a"; if MD5
     * is unavailable it returns "". getBytes() here uses the platform default charset.
     */
    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                String s = Integer.toHexString(aByte & 0xFF);
                while (s.length() < 2)
                    s = "0" + s;
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    private static String encryptDecrypt(String inputText, String key,
                                         EncryptMode mode, String initVector) throws UnsupportedEncodingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        String out = "";// output string
        // Keys longer than 32 UTF-8 bytes are cut to 32; shorter ones are zero-padded, so a
        // 16-character ASCII key fills bytes 0 to 15 and leaves 16 to 31 as zero, still giving an
        // AES-256 key.
        int len = key.getBytes(charsetName).length; //length of the key    provided
        if (key.getBytes(charsetName).length > _key.length)
            len = _key.length;
        int ivlen = initVector.getBytes(charsetName).length;
        if (initVector.getBytes(charsetName).length > _iv.length)
            ivlen = _iv.length;

        // Clearing first stops a shorter key or IV from keeping trailing bytes left over from the
        // previous call.
        Arrays.fill(_key, (byte) 0);
        Arrays.fill(_iv, (byte) 0);
        System.arraycopy(key.getBytes(charsetName), 0, _key, 0, len);
        System.arraycopy(initVector.getBytes(charsetName), 0, _iv, 0, ivlen);
        SecretKeySpec keySpec = new SecretKeySpec(_key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(_iv);
        if (mode.equals(EncryptMode.ENCRYPT)) {
            //Encrypt
            _cx.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] results = _cx.doFinal(inputText.getBytes(charsetName));
            Syso.print("ENCRYPTION SIZE " + Base64.encode(results, Base64.DEFAULT).length);
            out = Base64.encodeToString(results, Base64.DEFAULT);//converts to Base64
        }
        if (mode.equals(EncryptMode.DECRYPT)) {
            //Decrypt
            _cx.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // Input must be Base64 text; a wrong key, IV or corrupted data makes doFinal throw
            // BadPaddingException to the caller, and the plaintext is built with the platform
            // default charset.
            byte[] decodedValue = Base64.decode(inputText.getBytes(), Base64.DEFAULT);//Decode BAse 64 is required
            byte[] decryptedVal = _cx.doFinal(decodedValue);
            out = new String(decryptedVal);
        }
        return out;
    }

    public static String SHA256(String text, int length) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        String resultString;
        MessageDigest md = MessageDigest.getInstance("SHA-256");

        md.update(text.getBytes(charsetName));
        byte[] digest = md.digest();

        StringBuffer result = new StringBuffer();
        for (byte b : digest) {
            result.append(String.format("%02x", b)); //convert to hex
        }

        // The digest is always 64 hex characters; length 32 keeps the first 32, while 64 or more
        // returns all 64.
        if (length > result.toString().length()) {
            resultString = result.toString();
        } else {
            resultString = result.toString().substring(0, length);
        }

        return resultString;

    }

    public static String encrypt(String plainText, String encryptionKey, String initialisevector) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        String encryptionIv = initialisevector;

        return encryptDecrypt(plainText, encryptionKey, EncryptMode.ENCRYPT, encryptionIv);

    }

    public static String decrypt(String encryptedText, String encryptionKey, String initialisevector) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        String encryptionIv = initialisevector;
        return encryptDecrypt(encryptedText, encryptionKey, EncryptMode.DECRYPT, encryptionIv);
    }

    /**
     * Draws 16 random bytes, giving 32 hex characters; length 16 returns the first 16, which as
     * UTF-8 exactly fills the 16-byte IV buffer.
     */
    public static String generateRandomIV(int length) {

        SecureRandom ranGen = new SecureRandom();

        byte[] aesKey = new byte[16];

        ranGen.nextBytes(aesKey);

        StringBuffer result = new StringBuffer();

        for (byte b : aesKey) {

            result.append(String.format("%02x", b)); //convert to hex

        }

        if (length > result.toString().length()) {

            return result.toString();

        } else {

            return result.toString().substring(0, length);

        }

    }

    private enum EncryptMode {
        ENCRYPT, DECRYPT
    }

}
