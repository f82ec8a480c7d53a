/*
 * Fetches one meeting's details for an account. The two ids are put in the body as given, with no
 * DecodeUtills encoding. JSONParsingUtils turns the reply into a MeetingModel before the base
 * class sees it. getResult returns that model, or null until an object reply arrives.
 */
package com.welrolor.securedcomm.network.apicall;

import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.utility.JSONParsingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingDetailsApiCall extends BaseApiCall {
    private MeetingModel meetingModel;
    private String pkAccount;
    private String pkMeetingId;

    public MeetingDetailsApiCall(String pkAccount, String pkMeetingId) {
        this.pkAccount = pkAccount;
        this.pkMeetingId = pkMeetingId;
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        if (jsonResponse instanceof JSONObject) {
            meetingModel = JSONParsingUtils.parseMeetingModel((JSONObject) jsonResponse);
        }
        super.populateFromResponse(jsonResponse);
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("PkAccount", pkAccount);
            // The keys use a capital P, "PkAccount" and "PkMeeting", the same as the join meeting
            // request.
            object.put("PkMeeting", pkMeetingId);
            return object;
        } catch (Exception e) {
            // Any exception, not only JSONException, falls back to the base class request.
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public Object getResult() {
        return meetingModel;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Meeting/iaGetMeetingDetailsForApp";
    }
}
