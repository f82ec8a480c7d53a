/*
 * Callback delivering a single string of data to its listener.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface DataCallBack {
    void data(String data);
}
