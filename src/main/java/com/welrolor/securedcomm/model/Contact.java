/*
 * Parcelable record for one contact or group in lists and chats. It carries identity, display
 * fields, block state, the last message, group settings and UI selection flags. Equality and
 * hashing use pkAccount alone, so two records with the same account match in sets and list
 * lookups. Several getters turn empty or coded raw values into display text or booleans, while the
 * paired value getters return the raw data for storage or parcelling.
 */
package com.welrolor.securedcomm.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Contact implements Parcelable {


    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
    private int pkAccount;
    private String name;
    private String phone;
    private String title;
    private String status;
    private String imageURL;
    private String emailId;
    private int isFavorite;
    private String baseURL;
    private String isBlocked;
    private String unblockStatus;
    private String timeStamp;
    private int mediaType;
    private String message;
    private int isGroup;
    private int unReadCount;
    private String groupUsers;
    private String isAgencyGroup;
    private int disableBurn;
    private String gOneWay;
    private String adminPkAccount;
    private int receiverPkAccount;
    private int requestStatus;
    private String agencyName;
    /**
     * Along with imagePathlocal, this is not parcelled, so a copy read from a Parcel has false and
     * null here.
     */
    private boolean isChecked = false;
    private int forwardHeader = 0;
    private int isSelected = 0;
    /**
     * Defaults to 1, not 0, for contacts made with the no-argument constructor.
     */
    private int callingRole = 1;
    private int autoBurn = 0;
    private String imagePathlocal;
    private String headerTitle;


    public Contact() {

    }

    /**
     * Field order here must match writeToParcel exactly; it does not follow the declaration order,
     * since emailId comes before phone.
     */
    protected Contact(Parcel in) {
        pkAccount = in.readInt();
        name = in.readString();
        emailId = in.readString();
        phone = in.readString();
        title = in.readString();
        status = in.readString();
        imageURL = in.readString();
        isFavorite = in.readInt();
        baseURL = in.readString();
        isBlocked = in.readString();
        unblockStatus = in.readString();
        timeStamp = in.readString();
        mediaType = in.readInt();
        isGroup = in.readInt();
        unReadCount = in.readInt();
        disableBurn = in.readInt();
        gOneWay = in.readString();
        message = in.readString();
        groupUsers = in.readString();
        isAgencyGroup = in.readString();
        adminPkAccount = in.readString();
        receiverPkAccount = in.readInt();
        requestStatus = in.readInt();
        agencyName = in.readString();
        forwardHeader = in.readInt();
        headerTitle = in.readString();
        isSelected = in.readInt();
        callingRole = in.readInt();
        autoBurn = in.readInt();

    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCallingRole(int callingRole) {
        this.callingRole = callingRole;
    }

    public int getAutoBurn() {
        return autoBurn;
    }

    public void setAutoBurn(int autoBurn) {
        this.autoBurn = autoBurn;
    }


    /**
     * Writes 29 values; each added field needs a matching read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pkAccount);
        dest.writeString(name);
        dest.writeString(emailId);
        dest.writeString(phone);
        dest.writeString(title);
        dest.writeString(status);
        dest.writeString(imageURL);
        dest.writeInt(isFavorite);
        dest.writeString(baseURL);
        dest.writeString(isBlocked);
        dest.writeString(unblockStatus);
        dest.writeString(timeStamp);
        dest.writeInt(mediaType);
        dest.writeInt(isGroup);
        dest.writeInt(unReadCount);
        dest.writeInt(disableBurn);
        dest.writeString(gOneWay);
        dest.writeString(message);
        dest.writeString(groupUsers);
        dest.writeString(isAgencyGroup);
        dest.writeString(adminPkAccount);
        dest.writeInt(receiverPkAccount);
        dest.writeInt(requestStatus);
        dest.writeString(agencyName);
        dest.writeInt(forwardHeader);
        dest.writeString(headerTitle);
        dest.writeInt(isSelected);
        dest.writeInt(callingRole);
        dest.writeInt(autoBurn);


    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPkAccount() {
        return pkAccount;
    }

    /**
     * Gives the account number as text, so account 42 becomes "42".
     */
    public String getPkAccountString() {
        return String.valueOf(pkAccount);
    }

    public void setPkAccount(int pkAccount) {
        this.pkAccount = pkAccount;
    }

    /**
     * A null or empty name gives "Unknown"; any other name is trimmed, so "  Ann " gives "Ann" and
     * a name of only spaces gives "".
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? "Unknown" : name.trim();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * A null or empty phone gives "NA"; getPhone returns the raw value.
     */
    public String getPhoneValue() {
        return TextUtils.isEmpty(phone) ? "NA" : phone;
    }

    public int getCallingRole() {
        return callingRole;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A null or empty status is shown as "Offline".
     */
    public String getStatus() {
        return (TextUtils.isEmpty(status) ? "Offline" : status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getEmailId() {
        return emailId;
    }

    /**
     * A null or empty email gives "NA".
     */
    public String getEmailIdValue() {
        return TextUtils.isEmpty(emailId) ? "NA" : emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public int getIsFavourite() {
        return isFavorite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavorite = isFavourite;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * The stored isBlocked is ignored and rebuilt from unblockStatus: "N" gives "Y", while any
     * other value, null included, gives "N".
     */
    public String getIsBlocked() {
        if (unblockStatus != null && unblockStatus.equals("N")) {
            this.isBlocked = "Y";
        } else {
            this.isBlocked = "N";
        }
        return this.isBlocked;
    }

    /**
     * Null counts as "N". Only "N" sets unblockStatus to "Y"; any other value sets it to "N", so
     * setIsBlocked("X") then getIsBlocked() returns "Y".
     */
    public void setIsBlocked(String isBlocked) {

        if (isBlocked == null) {
            isBlocked = "N";
        }
        if (isBlocked.equals("N")) {
            this.unblockStatus = "Y";
        } else {
            this.unblockStatus = "N";
        }

        this.isBlocked = isBlocked;
    }

    public String getUnblockStatus() {
        return unblockStatus;
    }

    public void setUnblockStatus(String unblockStatus) {
        this.unblockStatus = unblockStatus;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Only the value 1 counts as a group; getIsGroupValue gives the raw int.
     */
    public boolean getIsGroup() {
        return isGroup == 1;
    }

    public int getIsGroupValue() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getGroupUsers() {
        return groupUsers;
    }

    public void setGroupUsers(String groupUsers) {
        this.groupUsers = groupUsers;
    }

    /**
     * True only for the exact, case-sensitive string "Y"; null and empty give false.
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

    /**
     * Only 1 means true.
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

    /**
     * True only for the exact string "Y".
     */
    public boolean isOneWay() {
        return !TextUtils.isEmpty(gOneWay) && gOneWay.equals("Y");
    }

    public String isOneWayValue() {
        return gOneWay;
    }

    public void setOneWay(String oneWay) {
        gOneWay = oneWay;
    }

    public String getAdminPkAccount() {
        return adminPkAccount;
    }

    public void setAdminPkAccount(String adminPkAccount) {
        this.adminPkAccount = adminPkAccount;
    }

    public int getReceiverPkAccount() {
        return receiverPkAccount;
    }

    public void setReceiverPkAccount(int receiverPkAccount) {
        this.receiverPkAccount = receiverPkAccount;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setHeaderTitle(String header_title) {
        this.headerTitle = header_title;
    }


    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setForwardHeader(int forwardHeader) {
        this.forwardHeader = forwardHeader;
    }


    public int getForwardHeader() {
        return forwardHeader;
    }

    /**
     * Must agree with equals, which also compares pkAccount alone; for example, account 7 hashes
     * to 38.
     */
    @Override
    public int hashCode() {

        return (31 + getPkAccount());
    }

    public String getImagePathlocal() {
        return imagePathlocal;
    }

    public void setImagePathlocal(String imagePathlocal) {
        this.imagePathlocal = imagePathlocal;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) { // if both the object references are
            // referring to the same object.
            return true;
        }

        if (obj == null) { // if the object is compared with null
            return false;
        }

        if (getClass() != obj.getClass()) {
            //checking if both the object of same class or not
            return false;
        }

        // All other fields are ignored, so two contacts with the same pkAccount are equal even if
        // their names differ.
        Contact c = (Contact) obj;
        // type casting of the argument.
        if (pkAccount != c.getPkAccount()) {
	   /* if id is not equal
	       then both the objects are not equal*/
            return false;
        }
        return true;
    }


    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
