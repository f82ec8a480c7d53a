/*
 * Cancels a meeting. getRequest sends the meeting key as given, with IsCreator fixed at "1". The
 * logged reply is parsed into a BaseModel before BaseApiCall reads its error fields.
 */
package com.welrolor.securedcomm.network.apicall;

import android.util.Log;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelMeetingApiCall extends BaseApiCall  {

    private String pkMeeting;
    private BaseModel baseModel;

    public CancelMeetingApiCall(String pkMeeting) {
        this.pkMeeting = pkMeeting;
    }

    @Override
    public Object getRequest() {

        try {
            JSONObject object = new JSONObject();

            // Neither value is wrapped with DecodeUtills. IsCreator is the same for every
            // instance, so only pkMeeting varies between requests.
            object.put("IsCreator", "1");
            object.put("PkMeeting", pkMeeting);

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
        return "api/v5/Meeting/iaCancelMeeting";
    }

    @Override
    public Object getResult() {
        return baseModel;
    }
}
