/*
 * Groups the user details, group details and messages of one listing in a plain bean. Each list
 * starts null and is kept by reference, so edits to a list passed in or returned show here.
 */
package com.welrolor.securedcomm.model;

import java.util.ArrayList;

public class MessageList {
    private ArrayList<Contact> userDetails;
    private ArrayList<Message> messages;
    private ArrayList<Contact> groupDetails;

    public ArrayList<Contact> getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(ArrayList<Contact> userDetails) {
        this.userDetails = userDetails;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    public ArrayList<Contact> getGroupDetails() {
        return groupDetails;
    }

    public void setGroupDetails(ArrayList<Contact> groupDetails) {
        this.groupDetails = groupDetails;
    }
}
