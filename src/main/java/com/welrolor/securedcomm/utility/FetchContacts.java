/*
 * Reads the device address book through the ContentResolver and turns rows into app models.
 * readContacts lists all contacts or those whose name matches, and for number searches keeps only
 * contacts with a matching phone row. readEmailContacts and readNumberAndEmail page through
 * contacts with a limit and offset. For each contact that has a phone number, these three methods
 * query the Phone and Email tables by contact id. getEmailClose builds one SQL clause that all
 * three use to skip emails already held in the chat list, and getAllContactSize counts every
 * contact row.
 */
package com.welrolor.securedcomm.utility;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ValueTypeModel;

import java.io.IOException;
import java.util.ArrayList;

public class FetchContacts {


    /**
     * A one-column array naming the display name column, using the primary-name variant from
     * Honeycomb on.
     */
    private final static String[] FROM_COLUMNS = {
            Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.HONEYCOMB ?
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
                    ContactsContract.Contacts.DISPLAY_NAME
    };

    /**
     * Holds the id, lookup key and display name columns, with the same API-level choice of name
     * column as above.
     */
    @SuppressLint("InlinedApi")
    private final static String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.HONEYCOMB ?
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY :
                    ContactsContract.Contacts.DISPLAY_NAME

    };

    /**
     * Holds a single placeholder, which readContacts binds to the search text wrapped in percent
     * signs. For example, "ann" becomes "%ann%", which also matches "Joanna".
     */
    @SuppressLint("InlinedApi")
    private static final String SELECTION =
            Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.HONEYCOMB ?
                    ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " LIKE ?" :
                    ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";


    /**
     * Contact list
     */
    public static ArrayList<Contact> readContacts(Context context, ArrayList<Contact> chatList, String textToSearch) {

        // The list stays empty and is returned as is when context is null or the query yields no
        // rows.
        ArrayList<Contact> contactList = new ArrayList<Contact>();
        ContentResolver crContacts = null;
        if (context != null) {
            crContacts = context.getContentResolver();
            Cursor cursor = null;

            // Empty or numeric text loads every contact sorted by name. For a number, filtering is
            // done later, per contact, against its phone rows.
            if (TextUtils.isEmpty(textToSearch) || Utils.isNumber(textToSearch)) {  //text empty or contact number    //     ==== all contacts
                cursor = crContacts.query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " asc");
            } else {
                //     ==== search by name
                String queryString = "%" + textToSearch + "%";
                cursor = crContacts.query(
                        Contacts.CONTENT_URI,
                        null,
                        SELECTION,
                        new String[]{queryString},
                        Contacts.DISPLAY_NAME + " asc");
            }

            if (cursor != null && cursor.getCount() > 0) {

                // Built once per call and appended to every email query below, so emails already
                // present in chatList are skipped.
                String selfEmail = getEmailClose(chatList);

                while (cursor.moveToNext()) {

                    Contact contact = new Contact();
                    String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
                    contact.setName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
                    // The contact's row id is stored as its account key through Utils.getInt.
                    contact.setPkAccount(Utils.getInt(contactId));
                    // PHOTO_URI may be null for contacts without a photo; the bitmap load further
                    // down is skipped in that case.
                    String imageThumbnail = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI));
                    contact.setImageURL(imageThumbnail);

                    // True only for a number search. It decides the final filter, together with
                    // isPhoneFound.
                    boolean isPhone = !TextUtils.isEmpty(textToSearch) && Utils.isNumber(textToSearch);
                    boolean isPhoneFound = false;
                    // HAS_PHONE_NUMBER is read as text and parsed. Phone and email lookups run
                    // only when it is above zero.
                    int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)));
                    if (hasPhoneNumber > 0) {   //         ==== if phone number

                        Cursor phones;
                        if (!TextUtils.isEmpty(textToSearch) && Utils.isNumber(textToSearch)) {  //text not empty and is number          //    ===== search by number
                            String queryString = "%" + textToSearch + "%";
                            // Both the contact id and the "%digits%" pattern are bound as
                            // arguments, so only this contact's matching numbers come back.
                            phones = crContacts.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[]{contactId, queryString}, null);
                            isPhone = true;
                        } else {
                            phones = crContacts.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                        }

                        // Each phone row overwrites the previous one through setPhone, so the
                        // contact keeps the last row returned.
                        while (phones != null && phones.moveToNext()) {
                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contact.setPhone(phoneNumber);
                            isPhoneFound = true;
                        }
                        if (phones != null) {
                            phones.close();
                        }


                        // The id condition is joined with the NOT IN clause, so only emails not
                        // already in chatList are returned.
                        Cursor emails = crContacts.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?"
                                        + " and " + selfEmail
                                , new String[]{contactId}, null);
                        // As with phones, each email row replaces the last, and the contact keeps
                        // only the final email.
                        while (emails != null && emails.moveToNext()) {
                            String emailId = emails.getString(emails
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emails.getString(emails
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            contact.setEmailId(emailId);
                        }
                        if (emails != null) {
                            emails.close();
                        }

                    }

                    if (imageThumbnail != null) {
                        // An IOException while loading the photo is printed, and the contact is
                        // still added under the rules below.
                        try {
                            MediaStore.Images.Media.getBitmap(
                                    context.getContentResolver(),
                                    Uri.parse(imageThumbnail));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // In a number search, a contact is listed only if a phone row matched.
                    // Contacts with no phone number are left out of a number search as well.
                    if (isPhone) {
                        if (isPhoneFound) {
                            contactList.add(contact);
                        }
                    } else {       //not a number search, so every contact is added
                        contactList.add(contact);
                    }

                }


            }
            // Closed whether or not it had rows; the nested phone and email cursors are closed
            // inside the loop.
            if (cursor != null) {
                cursor.close();
            }
        }


        return contactList;
    }

    /**
     * Fetch All Contacts with email
     */
    public static ArrayList<String> readEmailContacts(Context context, ArrayList<Contact> chatList, int limit, int start) {

        // context is used without a null check here, so callers must pass a non-null one.
        ArrayList<String> contactList = new ArrayList<String>();
        ContentResolver crContacts = context.getContentResolver();
        // Paging is added to the sort order string. For example, limit 20 with start 40 gives "...
        // asc limit 20 offset 40", which is the third page of 20.
        Cursor cursor = crContacts.query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " asc limit " + limit + " offset " + start);

        if (cursor != null && cursor.getCount() > 0) {
            String selfEmail = getEmailClose(chatList);
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)));
                // Emails are collected only for contacts whose phone flag is above zero.
                if (hasPhoneNumber > 0) {

                    Cursor emails = crContacts.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?"
                                    + " and " + selfEmail
                            , new String[]{contactId}, null);
                    while (emails != null && emails.moveToNext()) {
                        String emailId = emails.getString(emails
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        emails.getString(emails
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        // Every email row is added, so a contact with two unlisted emails adds two
                        // strings.
                        contactList.add(emailId);
                    }
                    if (emails != null) {
                        emails.close();
                    }

                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return contactList;
    }

    /**
     * Counts all rows in the Contacts table. It returns 0 when the query gives a null cursor, and
     * context must be non-null.
     */
    public static int getAllContactSize(Context context) {
        int allContactSize = 0;
        ContentResolver crContacts = context.getContentResolver();
        Cursor cursor = crContacts.query(Contacts.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            allContactSize = cursor.getCount();
            cursor.close();
        }
        return allContactSize;
    }

    /**
     * Builds "data Not In( 'a@x','b@y')" from the chat list's emails. Each value is quoted and its
     * inner quotes doubled by sqlEscapeString. A null email becomes the text 'null', and a null or
     * empty list leaves nothing between the brackets.
     */
    private static String getEmailClose(ArrayList<Contact> chatList) {
        StringBuilder emailClose = new StringBuilder(
                ContactsContract.CommonDataKinds.Email.DATA);
        emailClose.append(" Not In( ");

        if (chatList != null) {
            for (int i = 0; i < chatList.size(); i++) {
                if (i != 0) {
                    emailClose.append(",");
                }
                emailClose.append(DatabaseUtils.sqlEscapeString(String.valueOf(chatList.get(i)
                        .getEmailId())));
            }
        }
        emailClose.append(")");
        return emailClose.toString();
    }

    /**
     * Returns at most one entry per contact in the page, and only for contacts that have a phone
     * number.
     */
    public static ArrayList<ValueTypeModel> readNumberAndEmail(Context context, ArrayList<Contact> chatList, int limit, int start) {

        ArrayList<ValueTypeModel> valueType = new ArrayList<ValueTypeModel>();
        if (context != null) {
            ContentResolver crContacts = context.getContentResolver();

            Cursor cursor = crContacts.query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME + " asc limit " + limit + " offset " + start);

            if (cursor != null && cursor.getCount() > 0) {
                String selfEmail = getEmailClose(chatList);
                while (cursor.moveToNext()) {
                    ValueTypeModel vModel = new ValueTypeModel();
                    String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));

                    int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)));
                    if (hasPhoneNumber > 0) {   //         ==== if phone number
                        boolean isPhone = false;
                        boolean isEmail = false;
                        Cursor phones;
                        phones = crContacts.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

                        // The last phone row wins, and its value is trimmed to its final 10
                        // characters; separators count as characters. For example, "+915551234567"
                        // (13 characters) becomes "5551234567".
                        while (phones != null && phones.moveToNext()) {
                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // keep only the last 10 digits
                            String number = phoneNumber.length() > 10 ? phoneNumber.substring(phoneNumber.length() - 10) : phoneNumber;
                            vModel.setValue(number);
                            vModel.setType("phone");
                            isPhone = true;
                        }
                        if (phones != null) {
                            phones.close();
                        }


                        Cursor emails = crContacts.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?"
                                + " and " + selfEmail, new String[]{contactId}, null);
                        // Email rows run after phones and overwrite the same model, so a contact
                        // with both ends up typed "email".
                        while (emails != null && emails.moveToNext()) {
                            String emailId = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            vModel.setValue(emailId);
                            vModel.setType("email");
                            isEmail = true;

                        }
                        if (emails != null) {
                            emails.close();
                        }

                        // A contact whose phone and email queries both return nothing is left out.
                        if (isPhone || isEmail) {
                            valueType.add(vModel);
                        }
                    }

                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return valueType;
    }
}
