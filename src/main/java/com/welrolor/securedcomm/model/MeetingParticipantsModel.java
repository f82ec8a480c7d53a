/*
 * Parcelable record of one meeting participant: a view type, account id, name, image URL and role
 * type. writeToParcel writes these five values in that order, and the Parcel constructor reads
 * them back in the same order. CREATOR lets MeetingModel rebuild a whole list of participants with
 * createTypedArrayList.
 */
package com.welrolor.securedcomm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingParticipantsModel implements Parcelable{

    /**
     * Two named int values, 0 and 1. A newly constructed participant has viewType 0, equal to
     * HEADER, until setViewType changes it.
     */
    public static final int HEADER = 0;
    public static final int DATA = 1;

    private int viewType;
    private int pkAccount;
    private String name;
    private String imageUrl;
    private int roleType;

    public MeetingParticipantsModel() {

    }

    /**
     * Reads int, int, String, String, int, matching writeToParcel, so a field added on one side
     * must be added at the same position on the other.
     */
    protected MeetingParticipantsModel(Parcel in) {
        viewType = in.readInt();
        pkAccount = in.readInt();
        name = in.readString();
        imageUrl = in.readString();
        roleType=in.readInt();
    }

    public static final Creator<MeetingParticipantsModel> CREATOR = new Creator<MeetingParticipantsModel>() {
        @Override
        public MeetingParticipantsModel createFromParcel(Parcel in) {
            return new MeetingParticipantsModel(in);
        }

        @Override
        public MeetingParticipantsModel[] newArray(int size) {
            return new MeetingParticipantsModel[size];
        }
    };

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(viewType);
        dest.writeInt(pkAccount);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeInt(roleType);
    }
}
