/*
 * Callbacks for showing a contact's secured grid dialog or tapping its favourite icon.
 */
package com.welrolor.securedcomm.interfacemodel;

import com.welrolor.securedcomm.model.Contact;

public interface ShowSecuredGridContactDialog {
    void showSecuredGridDialog(Contact contact);

    void onFavIconClick(Contact contact);
}
