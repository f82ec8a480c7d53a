/*
 * Holds an account's id, name, token, contact and URL fields, two int switches and two lists of
 * groups, and can be passed between Android components as a Parcelable. writeToParcel flattens the
 * scalar fields in a fixed order, and the CREATOR rebuilds an instance through the Parcel
 * constructor, which must read them back in exactly that order. The group lists are not written,
 * so an instance rebuilt from a parcel has both lists null.
 */
package com.welrolor.securedcomm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserDetail implements Parcelable {
    /**
     * Android finds this static field by name to create instances from a parcel; newArray returns
     * an array of nulls of the requested size.
     */
    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel source) {
            return new UserDetail(source);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };
    private int pkAccount;
    private String name;
    private String token;
    private String gOneWay;
    private String email;
    private String imageURL;
    private String baseUrl;
    private int disableBurn;
    private int disablePrivateGroup;
    private List<Group> agncyGroup, privateGroup;

    public UserDetail() {

    }

    /**
     * Reads an int, six Strings and two ints to match writeToParcel; adding, removing or
     * reordering a field on one side without the other shifts every later read.
     */
    protected UserDetail(Parcel in) {
        this.pkAccount = in.readInt();
        this.name = in.readString();
        this.token = in.readString();
        this.gOneWay = in.readString();
        this.email = in.readString();
        this.imageURL = in.readString();
        this.baseUrl = in.readString();
        this.disableBurn = in.readInt();
        this.disablePrivateGroup = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pkAccount);
        dest.writeString(this.name);
        dest.writeString(this.token);
        dest.writeString(this.gOneWay);
        dest.writeString(this.email);
        dest.writeString(this.imageURL);
        dest.writeString(this.baseUrl);
        dest.writeInt(disableBurn);
        dest.writeInt(disablePrivateGroup);
    }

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<Group> getAgncyGroup() {
        return agncyGroup;
    }

    public void setAgncyGroup(List<Group> agncyGroup) {
        this.agncyGroup = agncyGroup;
    }

    public List<Group> getPrivateGroup() {
        return privateGroup;
    }

    public void setPrivateGroup(List<Group> privateGroup) {
        this.privateGroup = privateGroup;
    }

    public String getgOneWay() {
        return gOneWay;
    }

    public void setgOneWay(String gOneWay) {
        this.gOneWay = gOneWay;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * These accessors use IsDisable names for the disableBurn and disablePrivateGroup fields.
     */
    public void setIsDisableBurn(int isDisableBurn) {
        this.disableBurn = isDisableBurn;
    }

    public int getIsDisableBurn() {
        return this.disableBurn;
    }

    public void setIsDisablePrivateGroup(int isDisablePrivateGroup) {
        this.disablePrivateGroup = isDisablePrivateGroup;
    }

    public int getIsDisablePrivateGroup() {
        return this.disablePrivateGroup;
    }
}
