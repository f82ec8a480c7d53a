/*
 * Callback reporting a ping as either succeeded or failed.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface PingCallback {
    void success();

    void fail();
}
