package com.welrolor.securedcomm.aes;

/**
 * Declared as a field type in RecentsFragment and never used; no code calls into it.
 */
public class JsEncryptor {
}
