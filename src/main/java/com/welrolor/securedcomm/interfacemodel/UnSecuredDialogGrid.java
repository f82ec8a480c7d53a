/*
 * Callbacks for the unsecured call, message and invite choices of a grid.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface UnSecuredDialogGrid {

    void onUnsecuredCallSelected();

    void onUnsecuredMessageSelected();

    void onUnsecuredInviteSelected();
}
