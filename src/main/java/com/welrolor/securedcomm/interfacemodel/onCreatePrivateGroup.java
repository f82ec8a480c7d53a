/*
 * Callback asking its implementer to close the participant screen.
 */
package com.welrolor.securedcomm.interfacemodel;

public interface onCreatePrivateGroup {

    void closeParticipantScreen();
}
