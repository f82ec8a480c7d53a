/*
 * Holds one conversation: display name, the ids and PINs of both sides, a conversation id, a date,
 * an unread count kept as text, and its messages. Both constructors create an empty message list.
 * String fields that a constructor does not set keep their declared empty-string defaults.
 */
package com.welrolor.securedcomm.model;

import java.util.ArrayList;

public class ConversationData {

    private String date = "";
    private String displayName = "";
    private String myPIN = "";
    private String myID = "";
    private String oppPIN = "";
    private String oppID = "";
    private String convoId = "";
    private String countUnread = "";
    /**
     * Created empty in both constructors, so a new instance never starts with a null list.
     */
    private ArrayList<MessageData> messages;

    public ConversationData() {
        this.messages = new ArrayList<>();
    }

    /**
     * Leaves date and countUnread at their empty defaults.
     */
    public ConversationData(String displayName, String myID, String myPIN, String othersID, String othersPIN,
                            String convoId) {
        this.displayName = displayName;
        this.myID = myID;
        this.myPIN = myPIN;
        this.oppID = othersID;
        this.oppPIN = othersPIN;
        this.convoId = convoId;
        this.messages = new ArrayList<>();
    }

    public String getCountUnread() {
        return countUnread;
    }

    public void setCountUnread(String countUnread) {
        this.countUnread = countUnread;
    }

    /**
     * Null messages are skipped, so the list never gains a null entry from this method.
     */
    public void addNewMessage(MessageData messageData) {
        if (messageData != null) {
            messages.add(messageData);
        }
    }

    public String getOppID() {
        return oppID;
    }

    public void setOppID(String oppID) {
        this.oppID = oppID;
    }

    public String getConvoId() {
        return convoId;
    }

    public void setConvoId(String convoId) {
        this.convoId = convoId;
    }

    public String getMyID() {
        return myID;
    }

    public void setMyID(String myID) {
        this.myID = myID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the list itself, so changes made by callers show up in this conversation.
     */
    public ArrayList<MessageData> getMessages() {
        return messages;
    }

    /**
     * Replaces the list reference outright; nothing is copied.
     */
    public void setMessages(ArrayList<MessageData> messages) {
        this.messages = messages;
    }

    public String getMyPIN() {
        return myPIN;
    }

    public void setMyPIN(String myPIN) {
        this.myPIN = myPIN;
    }

    public String getOppPIN() {
        return oppPIN;
    }

    public void setOppPIN(String oppPIN) {
        this.oppPIN = oppPIN;
    }
}
