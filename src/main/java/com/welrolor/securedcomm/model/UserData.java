/*
 * Carries seven string fields between the registration steps as an Android Parcelable.
 * writeToParcel writes them in a fixed order, and the Parcel constructor reads them back in that
 * same order. CREATOR is the hook Android uses to rebuild an instance from a parcel. Null fields
 * come through intact, because Parcel's writeString and readString carry null.
 */
package com.welrolor.securedcomm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the registration steps collect, passed from fragment to fragment in the arguments.
 */
public class UserData implements Parcelable {

    /**
     * Android finds this public static field by name when unparcelling. Without it, a UserData
     * cannot be read back from the arguments.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            // Only allocates the array, and every slot stays null.
            return new UserData[size];
        }
    };

    private String emailAddress;
    private String name;
    private String countryCode;
    private String phoneNo;
    /**
     * Already hashed with Utils.getPassword by the password step.
     */
    private String password;
    private String groupId;
    private String groupPass;

    /**
     * Used to start the first step. Every field stays null until it is set.
     */
    public UserData() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected UserData(Parcel in) {
        // The reads must mirror writeToParcel exactly. A parcel stores no field names, so swapping
        // two reads would put, say, the phone number into countryCode without any error.
        emailAddress = in.readString();
        name = in.readString();
        countryCode = in.readString();
        phoneNo = in.readString();
        password = in.readString();
        groupId = in.readString();
        groupPass = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field needs a write here and a matching read at the same position in the Parcel
        // constructor.
        dest.writeString(emailAddress);
        dest.writeString(name);
        dest.writeString(countryCode);
        dest.writeString(phoneNo);
        dest.writeString(password);
        dest.writeString(groupId);
        dest.writeString(groupPass);
    }

    @Override
    public int describeContents() {
        // 0 tells Android that this parcel holds no file descriptors.
        return 0;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupPass() {
        return groupPass;
    }

    public void setGroupPass(String groupPass) {
        this.groupPass = groupPass;
    }
}
