/*
 * Holds the details of a created meeting as a plain bean. Every setter stores its argument as
 * given and every getter returns it, with no checks or conversion. All times are kept as strings,
 * so any parsing or comparing is left to callers. The two ids are ints and read 0 until they are
 * set.
 */
package com.welrolor.securedcomm.model;

/**
 * The meeting the server returns after a create (code 1003), filled by
 * JSONParsingUtils.parseCreatedMeeting.
 */
public class MeetingCreatedModel {

    /**
     * A String here, while presenterId and creatorId below are ints.
     */
    private String meetingId;
    private String meetingName;
    /**
     * The token and apiKey are held as plain strings in memory for as long as this object lives.
     */
    private String token;
    private String apiKey;
    private String sessionId;
    /**
     * An int that stays 0 when the reply never fills it, so 0 cannot be told apart from a missing
     * value.
     */
    private int presenterId;
    private int creatorId;
    /**
     * startTime/endTime and startTimeStamp/endTimeStamp are independent fields. Setting one of a
     * pair leaves the other as it was, so a caller that changes a time must set both forms itself.
     */
    private String startTime;
    private String endTime;
    /**
     * A fourth time-like string, distinct from modifiedDate. Nothing in this class ties the two
     * together.
     */
    private String timeStamp;
    private String modifiedDate;
    private String startTimeStamp;
    private String endTimeStamp;
    /**
     * Stored exactly as received. This class does not build or check the URL.
     */
    private String meetingUrl;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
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

    public int getPresenterId() {
        return presenterId;
    }

    public void setPresenterId(int presenterId) {
        this.presenterId = presenterId;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(String startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public String getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(String endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public String getMeetingUrl() {
        return meetingUrl;
    }

    public void setMeetingUrl(String meetingUrl) {
        this.meetingUrl = meetingUrl;
    }
}
