/*
 * Callback when a contact is cancelled, given its position and the contact.
 */
package com.welrolor.securedcomm.interfacemodel;

import com.welrolor.securedcomm.model.Contact;

public interface ContactsToShareListener {

    void onCancelContact(int pos, Contact contact);

}
