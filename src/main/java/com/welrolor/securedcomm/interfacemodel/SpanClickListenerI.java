/*
 * Click callback carrying a package name string and a position.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface SpanClickListenerI {

    void onClick(String packName, int pos);
}
