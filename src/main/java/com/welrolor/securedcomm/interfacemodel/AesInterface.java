/*
 * Callback that receives a single key string when a result is ready.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface AesInterface {

    void onResult(String decryptKey);
}
