package com.welrolor.securedcomm.utility;

import android.text.TextUtils;

import com.welrolor.securedcomm.model.Contact;

/**
 * HTML-encodes text from users and the server (&amp; &lt; &gt; &quot; &#39;) before it is shown
 * or sent. Null stays null.
 */
public class AntiXSS {

    public static String EncodeHtml(String text) {
        if (text == null) {
            return null;
        }
        return TextUtils.htmlEncode(text);
    }

    public static String HtmlEncode(String text) {
        return EncodeHtml(text);
    }

    /**
     * Encodes the text fields of the contact in place and returns it; null gives null.
     */
    public static Contact EncodeContact(Contact contact) {
        if (contact == null) {
            return null;
        }
        contact.setName(EncodeHtml(contact.getName()));
        contact.setEmailId(EncodeHtml(contact.getEmailId()));
        contact.setPhone(EncodeHtml(contact.getPhone()));
        contact.setTitle(EncodeHtml(contact.getTitle()));
        return contact;
    }
}
