/*
 * Callback asking its implementer to close the group screen.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface OnLeaveGroup {
    void closeGroupScreen();
}
