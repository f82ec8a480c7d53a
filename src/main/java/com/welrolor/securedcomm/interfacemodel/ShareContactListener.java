/*
 * Callback reporting a clicked item by its child position.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface ShareContactListener {

    void onItemClicked(int childPos);

}
