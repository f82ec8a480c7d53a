/*
 * Adds people to an existing meeting. getRequest builds a JSON object holding the account and
 * meeting keys, an array of email addresses, an array of participant account keys and the start
 * date. No value here goes through DecodeUtills; each is put into the request as given. The reply
 * is logged, parsed into a BaseModel and then passed to BaseApiCall for the error fields.
 */
package com.welrolor.securedcomm.network.apicall;

import android.util.Log;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddParticipantsApiCall extends BaseApiCall {

    private String pkMeeting;
    private ArrayList<String> emailIds;
    private ArrayList<Contact> participantsList;
    private String meetingStartDate;
    private String pkAccount;
    private BaseModel baseModel;

    public AddParticipantsApiCall(String pkMeeting, ArrayList<String> emailIds, ArrayList<Contact> participantsList, String meetingStartDate, String pkAccount) {
        this.pkMeeting = pkMeeting;
        this.emailIds = emailIds;
        this.participantsList = participantsList;
        this.meetingStartDate = meetingStartDate;
        this.pkAccount = pkAccount;
    }

    @Override
    public Object getRequest() {

        try {
            JSONObject object = new JSONObject();

            object.put("PkAccount", pkAccount);
            object.put("PkMeeting", pkMeeting);

            JSONArray emailIdJsonArray = new JSONArray();

            // emailIds must not be null. Addresses are copied in list order, so an empty list
            // sends an empty "EmailIds" array.
            for (int i = 0; i < emailIds.size(); i++) {
                emailIdJsonArray.put(emailIds.get(i));
            }

            object.put("EmailIds", emailIdJsonArray);

            JSONArray contactJsonArray = new JSONArray();

            // Only each Contact's getPkAccount value is sent; for two contacts the array holds
            // their two account keys in list order.
            for (int i = 0; i < participantsList.size(); i++) {
                contactJsonArray.put(participantsList.get(i).getPkAccount());
            }

            object.put("ParticipantIds", contactJsonArray);

            object.put("MeetingStartDate", meetingStartDate);

            return object;

        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }
    }


    @Override
    public void populateFromResponse(Object o) throws JSONException {
        Log.d("Response",o+"");

        if (o instanceof JSONObject) {
            baseModel = new Gson().fromJson(o.toString(), BaseModel.class);
        }

        super.populateFromResponse(o);
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Meeting/iaAddMeetingMember";
    }

    @Override
    public Object getResult() {
        return baseModel;
    }
}
