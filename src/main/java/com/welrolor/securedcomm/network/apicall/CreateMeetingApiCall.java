/*
 * Sends the details of a new or edited meeting and reads back the result. Unlike most calls here,
 * the request values are put into the JSONObject as they are, with no DecodeUtills step, and both
 * dates travel twice: once as the given strings and once as millisecond longs.
 * populateFromResponse logs the raw response, maps a JSONObject onto BaseModel and, only for one
 * result code, also parses the created meeting; it calls the base class last. getResult gives the
 * BaseModel and getMeetingResult gives the parsed meeting.
 */
package com.welrolor.securedcomm.network.apicall;

import android.util.Log;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.MeetingCreatedModel;
import com.welrolor.securedcomm.utility.JSONParsingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMeetingApiCall extends BaseApiCall {

    private BaseModel baseModel;
    /**
     * Set only when the response code matches the value checked in populateFromResponse; otherwise
     * it stays null.
     */
    private MeetingCreatedModel meeting;
    private String pkMeeting;
    private String pkAccount;
    private String meetingName;
    private String presenterId;
    private String creatorId;
    private String meetingStartDate;
    private String meetingEndDate;
    private String meetingDescription;
    private long meetingStartMilli;
    private long meetingEndTImeMilli;


    public CreateMeetingApiCall(String pkMeeting, String pkAccount, String meetingName,
                                String presenterId, String creatorId, String meetingStartDate,
                                String meetingEndDate, long meetingStartMilli, long meetingEndTImeMilli, String meetingDescription) {
        this.pkMeeting = pkMeeting;
        this.pkAccount = pkAccount;
        this.meetingName = meetingName;
        this.presenterId = presenterId;
        this.creatorId = creatorId;
        this.meetingStartDate = meetingStartDate;
        this.meetingEndDate = meetingEndDate;
        this.meetingDescription = meetingDescription;
        this.meetingStartMilli = meetingStartMilli;
        this.meetingEndTImeMilli = meetingEndTImeMilli;
    }

    @Override
    public Object getRequest() {
        try {

            JSONObject object = new JSONObject();
            object.put("PkMeeting", this.pkMeeting);
            object.put("PkAccount", this.pkAccount);
            object.put("MeetingName", this.meetingName);
            object.put("PresenterId", this.presenterId);
            object.put("CreatorId", this.creatorId);
            object.put("MeetingStartDate", this.meetingStartDate);
            object.put("MeetingEndDate", this.meetingEndDate);
            // The long values go in as JSON numbers under the keys ending in App, next to the
            // string dates sent under the plain keys.
            object.put("MeetingStartDateApp", this.meetingStartMilli);
            object.put("MeetingEndDateApp", this.meetingEndTImeMilli);
            object.put("MeetingDescription", this.meetingDescription);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getRequest();
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        // The empty-string prefix makes the log line read "null" when responseObject is null,
        // without throwing.
        Log.d("Response", "" + responseObject);
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            this.baseModel = gson.fromJson(responseObject.toString(), BaseModel.class);
            // 1003 marks a successfully created meeting
            if (baseModel.getCode() == 1003) {
                this.meeting = JSONParsingUtils.parseCreatedMeeting((JSONObject) responseObject);
            }
        }
        // The base class sees the response only after baseModel and meeting have been set.
        super.populateFromResponse(responseObject);
    }

    @Override
    public Object getResult() {
        return this.baseModel;
    }

    /**
     * Returns null until a JSONObject response whose code matched has been parsed.
     */
    public MeetingCreatedModel getMeetingResult() {
        return this.meeting;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Meeting/iaCreateMeeting";
    }
}
