/*
 * Parcelable holder for the details of one active call: account numbers, session id, call key, a
 * group flag, a display name and an image URL. It lets the call be passed between Android
 * components. The Parcel constructor reads fields in exactly the order writeToParcel writes them:
 * two ints, then five strings. Any field added or moved must change both methods the same way.
 */
package com.welrolor.securedcomm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActiveCallModel implements Parcelable {
    /**
     * Used by Android to rebuild instances from a Parcel and to size typed arrays.
     */
    public static final Creator<ActiveCallModel> CREATOR = new Creator<ActiveCallModel>() {
        @Override
        public ActiveCallModel createFromParcel(Parcel in) {
            return new ActiveCallModel(in);
        }

        @Override
        public ActiveCallModel[] newArray(int size) {
            return new ActiveCallModel[size];
        }
    };
    private int pkAccount;
    private int Caller;
    private String SessionId;
    private String CallApiKey;
    private String IsGroup;
    private String Name;
    private String ImageUrl;

    public int getPkAccount() {
        return pkAccount;
    }

    public void setPkAccount(int pkAccount) {
        this.pkAccount = pkAccount;
    }

    public int getCaller() {
        return Caller;
    }

    public void setCaller(int caller) {
        Caller = caller;
    }

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getCallApiKey() {
        return CallApiKey;
    }

    public void setCallApiKey(String callApiKey) {
        CallApiKey = callApiKey;
    }

    public String getIsGroup() {
        return IsGroup;
    }

    public void setIsGroup(String isGroup) {
        IsGroup = isGroup;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    /**
     * The read order must mirror writeToParcel, or values shift into the wrong fields.
     */
    protected ActiveCallModel(Parcel in) {
        pkAccount = in.readInt();
        Caller = in.readInt();
        SessionId = in.readString();
        CallApiKey = in.readString();
        IsGroup = in.readString();
        Name = in.readString();
        ImageUrl = in.readString();
    }

    /**
     * Strings may be null; Parcel.writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pkAccount);
        dest.writeInt(Caller);
        dest.writeString(SessionId);
        dest.writeString(CallApiKey);
        dest.writeString(IsGroup);
        dest.writeString(Name);
        dest.writeString(ImageUrl);
    }

    /**
     * Zero, because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
