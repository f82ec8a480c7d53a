/*
 * Checks input strings against a rule chosen by a type constant. The two-argument isValid returns
 * true or false, and yields false for an unknown type or for any exception, such as a null value.
 * The three-argument isValid accepts only the folder type and returns a numeric code.
 */
package com.welrolor.securedcomm.utility;

import android.text.TextUtils;
import android.util.Patterns;

public class Validations {

    public static final String TYPE_EMAIL = "email";
    public static final String TYPE_FULL_NAME = "name";
    public static final String TYPE_User = "user";
    public static final String TYPE_PASS = "pass";
    public static final String TYPE_PASS_WITH_MIN_LENGTH = "type_pass_with_min_length";
    public static final String TYPE_FOLDER = "folder";
    public static final String TYPE_FOLDER_WITH_MAX_LENGTH = "type_pass_with_min_length";


    public static final int MIN_PASSWORD_LENGTH = 6;
    public static final int MAX_FILE_LENGTH = 255;

    public static boolean isValid(String valueForValidation, String type) {
        boolean isValid = false;

        try {
            if (type.equals(TYPE_EMAIL)) {
                if (!TextUtils.isEmpty(valueForValidation.trim())) {
                    // The pattern is matched against the untrimmed value, so leading or trailing
                    // spaces make an otherwise valid address fail.
                    isValid = Patterns.EMAIL_ADDRESS.matcher(valueForValidation).matches();
                }
            } else if (type.equals(TYPE_FULL_NAME)) {
                // Spaces are stripped before the letters-only check, so "Ann Lee" becomes "AnnLee"
                // and passes, while "Ann3" fails.
                if (!TextUtils.isEmpty(valueForValidation.trim()) && valueForValidation.replaceAll(" ", "").matches("^[a-zA-Z\\s]*$")) {
                    isValid = true;
                }
            } else if (type.equals(TYPE_User)) {
                if (!TextUtils.isEmpty(valueForValidation.trim())) {
                    isValid = true;
                }
            } else if (type.equals(TYPE_PASS)) {
                if (!TextUtils.isEmpty(valueForValidation.trim())) {
                    isValid = true;
                }
            }  else if (type.equals(TYPE_PASS_WITH_MIN_LENGTH)) {
                // Only outer whitespace is trimmed, so "ab cd e" counts as 7 characters and passes
                // the minimum of 6.
                if (valueForValidation.trim().length()>=MIN_PASSWORD_LENGTH) {
                    isValid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValid;
    }


    // Returns 1 if the path is too long, 2 if the name is invalid, 3 if valid, 0 on error
    public static int isValid(String valueForValidation, String type,String path) {
        // Stays 0 when an exception is thrown, for example when the value or the path is null.
        int isValid = 0;
        try {
            if (type.equals(TYPE_FOLDER)) {
                if (!TextUtils.isEmpty(valueForValidation.trim())) {
                    String convertToUpperCase=valueForValidation.toUpperCase();
                    String newNameToCheck=convertToUpperCase.replaceAll(" ", "");

                    // The name is uppercased and its spaces removed first, so reserved device
                    // names are caught in any case. "con.txt" becomes "CON.TXT" and is rejected,
                    // while "console" passes. Only letters, digits, dot, underscore and hyphen are
                    // allowed.
                    if (newNameToCheck.matches("^(?!(?:CON|PRN|AUX|NUL|COM1|COM2|COM3|COM4|COM5|COM6|COM7|COM8|COM9|LPT1|LPT2|LPT3|LPT4|LPT5|LPT6|LPT7|LPT8|LPT9)(?:\\.|$))([A-Za-z0-9._-]+)$")) {
                        // The limit applies to the whole trimmed path, not to the name, so a
                        // 256-character path yields 1 even when the name is good.
                        if(path.trim().length() > MAX_FILE_LENGTH)
                        {
                            isValid = 1;
                        }else
                        {
                            isValid = 3;
                        }
                    }else
                    {
                        isValid = 2;
                    }
                }else
                {
                    isValid = 2;
                }
            }else
            {
                isValid = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValid;
    }
}
