/*
 * Carries a meeting's details, its token, apiKey and sessionId strings, and its participant list
 * between Android components as a Parcelable. writeToParcel writes the fields in a fixed order,
 * and the Parcel constructor reads them back in that same order. Both end with the participant
 * list, which is written by writeTypedList and rebuilt through MeetingParticipantsModel.CREATOR.
 * CREATOR is the entry the Android framework uses to rebuild single instances and arrays. Adding a
 * field means adding a write and a read at the same position in both methods.
 */
package com.welrolor.securedcomm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MeetingModel extends BaseModel implements Parcelable {

    private int pkAccount;
    private int roleType;
    private String pkMeetingId;
    private int isMeetingActive;
    private String meetingUrl;
    private String meetingName;
    private int meetingPresenterId;
    private int meetingCreatorId;
    private String meetingStartTimeStamp;
    private String meetingEndTimeStamp;
    private String token;
    private String apiKey;
    private String sessionId;
    private String presenterName;
    private String presenterEmail;
    private String organizerName;
    private String organizerEmail;
    private String meetingDescription;

    /**
     * Null unless set. writeTypedList and createTypedArrayList keep null and empty distinct across
     * a parcel round trip: a null list comes back null, and an empty one comes back as an empty
     * ArrayList.
     */
    private ArrayList<MeetingParticipantsModel> participantsModels;

    /**
     * Leaves every String and the participant list null and every int 0.
     */
    public MeetingModel() {

    }

    /**
     * Must read exactly the sequence writeToParcel writes: int, int, String, int, then the rest in
     * matching order. Reading a String where an int was written misaligns every field after it.
     */
    protected MeetingModel(Parcel in) {
        pkAccount = in.readInt();
        roleType = in.readInt();
        pkMeetingId = in.readString();
        isMeetingActive = in.readInt();
        meetingUrl = in.readString();
        meetingName = in.readString();
        meetingPresenterId = in.readInt();
        meetingCreatorId = in.readInt();
        meetingStartTimeStamp = in.readString();
        meetingEndTimeStamp = in.readString();
        token = in.readString();
        apiKey = in.readString();
        sessionId = in.readString();
        presenterName = in.readString();
        presenterEmail = in.readString();
        organizerName = in.readString();
        organizerEmail = in.readString();
        meetingDescription = in.readString();
        // Each element is built by MeetingParticipantsModel.CREATOR from data that writeTypedList
        // produced by calling each participant's own writeToParcel.
        participantsModels = in.createTypedArrayList(MeetingParticipantsModel.CREATOR);
    }

    public String getMeetingDescription() {
        return meetingDescription;
    }

    public void setMeetingDescription(String meetingDescription) {
        this.meetingDescription = meetingDescription;
    }

    public String getPkMeetingId() {
        return pkMeetingId;
    }

    public void setPkMeetingId(String pkMeetingId) {
        this.pkMeetingId = pkMeetingId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public int getMeetingPresenterId() {
        return meetingPresenterId;
    }

    public void setMeetingPresenterId(int meetingPresenterId) {
        this.meetingPresenterId = meetingPresenterId;
    }

    public int getMeetingCreatorId() {
        return meetingCreatorId;
    }

    public void setMeetingCreatorId(int meetingCreatorId) {
        this.meetingCreatorId = meetingCreatorId;
    }

    public String getMeetingStartTimeStamp() {
        return meetingStartTimeStamp;
    }

    public void setMeetingStartTimeStamp(String meetingStartTimeStamp) {
        this.meetingStartTimeStamp = meetingStartTimeStamp;
    }

    public String getMeetingEndTimeStamp() {
        return meetingEndTimeStamp;
    }

    public void setMeetingEndTimeStamp(String meetingEndTimeStamp) {
        this.meetingEndTimeStamp = meetingEndTimeStamp;
    }

    public int getPkAccount() {
        return pkAccount;
    }

    public void setPkAccount(int pkAccount) {
        this.pkAccount = pkAccount;
    }

    public int getIsMeetingActive() {
        return isMeetingActive;
    }

    public void setIsMeetingActive(int isMeetingActive) {
        this.isMeetingActive = isMeetingActive;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMeetingUrl() {
        return meetingUrl;
    }

    public void setMeetingUrl(String meetingUrl) {
        this.meetingUrl = meetingUrl;
    }

    public ArrayList<MeetingParticipantsModel> getParticipantsModels() {
        return participantsModels;
    }

    public void setParticipantsModels(ArrayList<MeetingParticipantsModel> participantsModels) {
        this.participantsModels = participantsModels;
    }

    public String getPresenterName() {
        return presenterName;
    }

    public void setPresenterName(String presenterName) {
        this.presenterName = presenterName;
    }

    public String getPresenterEmail() {
        return presenterEmail;
    }

    public void setPresenterEmail(String presenterEmail) {
        this.presenterEmail = presenterEmail;
    }

    public String getOrganizerName() {
        return organizerName;
    }

    public void setOrganizerName(String organizerName) {
        this.organizerName = organizerName;
    }

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    public void setOrganizerEmail(String organizerEmail) {
        this.organizerEmail = organizerEmail;
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not consulted; the write order alone defines the parcel layout the
     * constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pkAccount);
        dest.writeInt(roleType);
        dest.writeString(pkMeetingId);
        dest.writeInt(isMeetingActive);
        dest.writeString(meetingUrl);
        dest.writeString(meetingName);
        dest.writeInt(meetingPresenterId);
        dest.writeInt(meetingCreatorId);
        dest.writeString(meetingStartTimeStamp);
        dest.writeString(meetingEndTimeStamp);
        dest.writeString(token);
        dest.writeString(apiKey);
        dest.writeString(sessionId);
        dest.writeString(presenterName);
        dest.writeString(presenterEmail);
        dest.writeString(organizerName);
        dest.writeString(organizerEmail);
        dest.writeString(meetingDescription);
        // Writes a count followed by each element, or a -1 marker when the list is null; the
        // constructor's createTypedArrayList reads that same shape.
        dest.writeTypedList(participantsModels);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling, so the field
     * must keep that name and stay static.
     */
    public static final Creator<MeetingModel> CREATOR = new Creator<MeetingModel>() {
        @Override
        public MeetingModel createFromParcel(Parcel in) {
            return new MeetingModel(in);
        }

        @Override
        public MeetingModel[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, which Parcel then
            // populates when reading typed arrays.
            return new MeetingModel[size];
        }
    };
}
