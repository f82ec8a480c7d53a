/*
 * Base64-encodes and decodes strings, but only while Constants.isBase64Encode is set; otherwise,
 * or for null input, the string comes back unchanged. A decode failure, such as malformed Base64,
 * is caught and the input is returned as given.
 */
package com.welrolor.securedcomm.utility;

import android.util.Base64;

public class DecodeUtills {

    // Encode
    public static String getBase64(String encodeString) {
        try {
            if (Constants.isBase64Encode && encodeString != null) {
                // NO_WRAP keeps the result on one line; the bytes come from the platform default
                // charset.
                encodeString = Base64.encodeToString(encodeString.getBytes(), Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeString;
    }

    // Decode
    public static String getStringFromBase64(String decodeString) {
        try {
            if (Constants.isBase64Encode && decodeString != null) {
                decodeString = new String(Base64.decode(decodeString, Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeString;
    }

    // Decode
    public static String getStringFromBase64Temp(String decodeString) {
        try {
            if (Constants.isBase64Encode && decodeString != null) {
                // Same as getStringFromBase64, except that the decoded bytes are read as US-ASCII.
                decodeString = new String(Base64.decode(decodeString, Base64.DEFAULT), "US-ASCII");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decodeString;
    }


}
