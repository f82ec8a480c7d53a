/*
 * Callback handing over a list of contacts when a user row is clicked.
 */
package com.welrolor.securedcomm.interfacemodel;

import com.welrolor.securedcomm.model.Contact;

import java.util.List;

public interface UserRowListener {

    void onUserRowClick(List<Contact> usersContactList);
}
