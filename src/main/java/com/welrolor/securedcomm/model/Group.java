/*
 * Holds a group record whose identity is only its account id, groupPkAccount. Flags stored as a
 * raw int or String have two readers each: a boolean view (isDisableBurn, isOneWay,
 * getIsAgencyGroup) and a raw-value getter that returns the stored value unchanged. equals and
 * hashCode depend solely on the account id, so lists, sets and map keys treat two Group objects
 * with the same id as one, even when names, members or counts differ.
 */
package com.welrolor.securedcomm.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class Group {
    private int groupPkAccount;
    private String name;
    private String imageURL;
    private int disableBurn;
    private String gOneWay;
    private String isAgencyGroup;
    private ArrayList<Contact> user;
    private String timestamp;
    private String groupUsers;
    private String adminPkAccount;
    private String lastMessage;
    private int mediaType;
    private String senderName;
    private int unreadCount;
    private int AutoBurn;


    /**
     * The accessor is named PkAccount, but it reads and writes groupPkAccount, the only field
     * equals and hashCode use.
     */
    public int getPkAccount() {
        return groupPkAccount;
    }

    public void setPkAccount(int pkAccount) {
        this.groupPkAccount = pkAccount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String filePath) {
        this.imageURL = filePath;
    }

    /**
     * True only for exactly 1; 0, 2 or -1 all read as false.
     */
    public boolean isDisableBurn() {
        return disableBurn == 1;
    }
    public int isDisableBurnValue() {
        return disableBurn;
    }

    public void setDisableBurn(int disableBurn) {
        this.disableBurn = disableBurn;
    }

    public boolean isOneWay() {
        // TextUtils.isEmpty covers both null and "", so an unset value reads false. The match is
        // case-sensitive, so "y" or "Yes" also read false.
        return !TextUtils.isEmpty(gOneWay) && gOneWay.equals("Y");
    }
    public String isOneWayValue() {
        return gOneWay;
    }

    public void setOneWay(String oneWay) {
        this.gOneWay = oneWay;
    }

    /**
     * Same rule as isOneWay: true only for the exact string "Y".
     */
    public boolean getIsAgencyGroup() {
        return !TextUtils.isEmpty(isAgencyGroup) && isAgencyGroup.equals("Y");
    }
    public String getIsAgencyGroupValue() {
        return isAgencyGroup;
    }

    public void setIsAgencyGroup(String isAgencyGroup) {
        this.isAgencyGroup = isAgencyGroup;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<Contact> getUser() {
        return user;
    }

    public void setUser(ArrayList<Contact> participant) {
        this.user = participant;
    }

    public String getGroupUsers(){
        return groupUsers;
    }
    public void setGroupUsers(String groupUsers){
        this.groupUsers = groupUsers;
    }

    public String getAdminPkAccount(){
        return adminPkAccount;
    }
    public void setAdminPkAccount(String adminPkAccount){
        this.adminPkAccount = adminPkAccount;
    }


    public String getLastMessage(){
        return lastMessage;
    }
    public void setLastMessage(String lastMessage){
        this.lastMessage = lastMessage;
    }

    public int getMediaType(){
        return mediaType;
    }
    public void setMediaType(int mediaType){
        this.mediaType = mediaType;
    }

    public String getSenderName(){
        return senderName;
    }
    public void setSenderName(String senderName){
        this.senderName = senderName;
    }

    public int getUnReadCount(){
        return unreadCount;
    }
    public void setUnReadCount(int unReadCount){
        this.unreadCount = unReadCount;
    }

    public int getAutoBurn(){
        return AutoBurn;
    }
    public void setAutoBurn(int AutoBurn){
        this.AutoBurn = AutoBurn;
    }

    @Override
    public int hashCode() {
        // Worked example: an account id of 42 gives 31 * 1 + 42 = 73. Changing the id after a
        // Group is stored in a HashSet or used as a HashMap key changes its hash, and the entry
        // can then no longer be found.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.getPkAccount();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses a getClass comparison rather than instanceof, so an instance of a subclass never
        // equals a plain Group, even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Group other = (Group) obj;
        // Compares only the account id, matching hashCode, so equal objects always have equal
        // hashes.
        if (groupPkAccount != other.getPkAccount()) {
            return false;
        }

        return true;
    }
}
