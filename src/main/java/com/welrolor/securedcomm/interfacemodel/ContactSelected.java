/*
 * Callbacks for a contact row: tapping the row, sending a request, and accepting or rejecting.
 */
package com.welrolor.securedcomm.interfacemodel;

import com.welrolor.securedcomm.model.Contact;

public interface ContactSelected {

    void onRowClick(Contact contact);

    void onSendRequestClick(Contact contact);

    void onAcceptClick(Contact contact);

    void onRejectClick(Contact contact);

}
