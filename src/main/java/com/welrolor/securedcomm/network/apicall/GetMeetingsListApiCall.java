/*
 * Fetches the meeting list for an account and returns it as a List of MeetingModel, not wrapped in
 * a ServerResponse. Parsing is delegated to JSONParsingUtils.parseMeetingList and runs before the
 * base class handles the reply.
 */
package com.welrolor.securedcomm.network.apicall;

import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.utility.JSONParsingUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMeetingsListApiCall extends BaseApiCall {

    private String pkAccount;
    private List<MeetingModel> meetingList;

    public GetMeetingsListApiCall(String pkAccount) {

        this.pkAccount = pkAccount;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Meeting/iaGetMeetingList";
    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        if (rawResponse instanceof JSONObject) {

            meetingList = JSONParsingUtils.parseMeetingList((JSONObject) rawResponse);
        }
        super.populateFromResponse(rawResponse);
    }

    @Override
    public Object getRequest() {

        try {

            JSONObject jsonObject = new JSONObject();
            // pkAccount is put as given, without passing through DecodeUtills.getBase64.
            jsonObject.put("pkAccount", pkAccount);

            return jsonObject;

        } catch (Exception e) {

            e.printStackTrace();
        }
        return super.getRequest();
    }

    @Override
    public Object getResult() {

        // Null until a JSONObject reply has been parsed.
        return meetingList;
    }

}
