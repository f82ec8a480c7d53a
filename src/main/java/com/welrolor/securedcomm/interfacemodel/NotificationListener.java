/*
 * Callbacks for accepting or rejecting a contact from a notification.
 */
package com.welrolor.securedcomm.interfacemodel;

import com.welrolor.securedcomm.model.Contact;

public interface NotificationListener {

    void onAcceptClick(Contact contact);

    void onRejectClick(Contact contact);
}
