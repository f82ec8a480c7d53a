package com.welrolor.securedcomm.utility;

/**
 * AES for chat text and the login passwordAES field, on top of CryptLib: AES-256/CBC/PKCS5 with
 * the key taken from the first 32 hex characters of SHA-256 of the key string, the same IV the
 * file vault uses, and Base64 text as the cipher form.
 */
public class AesUtils {

    private static final String IV = "c1d45a394fe7a339";

    /**
     * Returns the Base64 cipher text, or null if the text cannot be encrypted.
     */
    public static String encrypt(String plainText, String key) {
        try {
            // CryptLib keeps its cipher in static fields, so one call at a time.
            synchronized (CryptLib.class) {
                CryptLib.initCryptLib();
                return CryptLib.encrypt(plainText, CryptLib.SHA256(key, 32), IV);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the plain text. Text that does not decrypt with this key (plain text, an empty
     * string, a wrong key) comes back unchanged; null gives "", as the lists show it as text.
     */
    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || cipherText.isEmpty()) {
            return "";
        }
        try {
            synchronized (CryptLib.class) {
                CryptLib.initCryptLib();
                return CryptLib.decrypt(cipherText, CryptLib.SHA256(key, 32), IV);
            }
        } catch (Exception e) {
            Syso.print("AesUtils.decrypt failed: " + e);
            return cipherText;
        }
    }
}
