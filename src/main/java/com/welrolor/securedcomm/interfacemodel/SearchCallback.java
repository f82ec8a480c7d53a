/*
 * Callback passing a search string on to its implementer.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface SearchCallback {

    void search(String search);

}
