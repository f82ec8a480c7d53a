/*
 * A mutable bean for one meeting chat line. Its first six fields match the six parts of the signal
 * text in their order. ownChat is a local flag and not one of those parts.
 */
package com.welrolor.securedcomm.model;

/**
 * One meeting chat line, parsed from an OpenTok signal
 * ("pk#1234321@#name#1234321@#text#1234321@#time#1234321@#type#1234321@#image").
 */
public class MeetingMessageModel {

    /**
     * pkAccount and type are ints, so whoever fills this object must turn those two signal parts
     * from text into numbers. The other four stay strings.
     */
    private int pkAccount;
    private String name;
    private String text;
    /**
     * Held as a String. This class does no date parsing.
     */
    private String timeStamp;
    private int type;
    /**
     * The image part of the signal, kept as text. It is not loaded or checked here.
     */
    private String profileImage;
    /**
     * True when the line was sent by the logged-in user.
     */
    private boolean ownChat;

    public int getPkAccount() {
        return pkAccount;
    }

    public void setPkAccount(int pkAccount) {
        this.pkAccount = pkAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public boolean isOwnChat() {
        return ownChat;
    }

    public void setOwnChat(boolean ownChat) {
        this.ownChat = ownChat;
    }
}
