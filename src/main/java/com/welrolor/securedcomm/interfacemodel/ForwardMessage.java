/*
 * Callback handing over the message chosen for forwarding.
 */
package com.welrolor.securedcomm.interfacemodel;

import com.welrolor.securedcomm.model.Message;

public interface ForwardMessage {

    void onMessageSelected(Message message);
}
