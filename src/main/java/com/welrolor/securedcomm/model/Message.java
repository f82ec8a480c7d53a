/*
 * A mutable bean for one chat message. Every field has a getter and a setter, and two helpers give
 * the sender and receiver account numbers as decimal strings. Fields start at Java defaults (null,
 * 0, false) until they are set. No field is transient, so a serialized copy carries the local
 * flags and longClicked along with the server fields.
 */
package com.welrolor.securedcomm.model;

import java.io.Serializable;

/**
 * One chat message, as the server sends it inside MessageList and as it is kept in MESSAGE_TABLE.
 * The flags below the server fields are local state only. Serializable so that a selection can be
 * passed on for forwarding.
 */
public class Message implements Serializable {

    /**
     * A String id, while the two account numbers below are ints.
     */
    private String messageId;
    private int senderPkAccount;
    private int receiverPkAccount;
    /**
     * The text as stored: encrypted when it comes from the server or the database, plain once
     * decrypted for display.
     */
    private String message;
    private String timeStamp;
    private int mediaType;
    private String mediaURL;
    private String senderName;
    private String senderImage;
    /**
     * A long, unlike the String timeStamp. It reads 0 when it was never set.
     */
    private long burnTimeStamp;

    /**
     * The encrypted text of an outgoing message, the value SendMessageApiCall sends.
     */
    private String messageEncrypted;
    /**
     * Independent of mediaURL. Setting either one leaves the other unchanged.
     */
    private String mediaUrlLocal;
    /**
     * The setter names differ: this field uses setOwnMessage, but the next three use setIsSent,
     * setIsRead and setIsGroupMessage.
     */
    private boolean isOwnMessage;
    private boolean isSent;
    private boolean isRead;
    private boolean isGroupMessage;
    /**
     * Selection state for the list. It is read through getLongClicked rather than an is-prefixed
     * getter.
     */
    private boolean longClicked;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getSenderPkAccount() {
        return senderPkAccount;
    }

    /**
     * Uses String.valueOf on the int, so account 42 gives "42" and an unset account gives "0".
     */
    public String getSenderPkAccountString() {
        return String.valueOf(senderPkAccount);
    }

    public void setSenderPkAccount(int senderPkAccount) {
        this.senderPkAccount = senderPkAccount;
    }

    public int getReceiverPkAccount() {
        return receiverPkAccount;
    }

    public String getReceiverPkAccountString() {
        return String.valueOf(receiverPkAccount);
    }

    public void setReceiverPkAccount(int receiverPkAccount) {
        this.receiverPkAccount = receiverPkAccount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Kept apart from message. Setting one never updates the other, so the plain and encrypted
     * forms can be set independently.
     */
    public String getMessageEncrypted() {
        return messageEncrypted;
    }

    public void setMessageEncrypted(String messageEncrypted) {
        this.messageEncrypted = messageEncrypted;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public String getMediaUrlLocal() {
        return mediaUrlLocal;
    }

    public void setMediaUrlLocal(String mediaUrlLocal) {
        this.mediaUrlLocal = mediaUrlLocal;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public long getBurnTimeStamp() {
        return burnTimeStamp;
    }

    public void setBurnTimeStamp(long burnTimeStamp) {
        this.burnTimeStamp = burnTimeStamp;
    }

    public boolean isOwnMessage() {
        return isOwnMessage;
    }

    public void setOwnMessage(boolean ownMessage) {
        isOwnMessage = ownMessage;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setIsSent(boolean isSent) {
        this.isSent = isSent;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isGroupMessage() {
        return isGroupMessage;
    }

    public void setIsGroupMessage(boolean isGroupMessage) {
        this.isGroupMessage = isGroupMessage;
    }

    public boolean getLongClicked() {
        return longClicked;
    }

    public void setLongClicked(boolean longClicked) {
        this.longClicked = longClicked;
    }
}
