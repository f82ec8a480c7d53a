/*
 * Fetches all groups for an account and parses the reply into a ServerResponseList of Group.
 * getRequest sends the account key, a timestamp and a new-group flag. populateFromResponse passes
 * the reply to the base class first, then parses it when it is a JSONObject. getResult returns
 * that list response, or null if nothing was parsed.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupApiCall extends BaseApiCall {
    /**
     * timeStamp starts empty and no method here changes it, so every request builds the timeStamp
     * entry from an empty string.
     */
    private String timeStamp = "", pkAccount;
    private ServerResponseList serverResponse;
    /**
     * No method here changes this value, so newGroup is always sent as the text "0" after
     * getBase64.
     */
    private int newGroup = 0;

    public GetGroupApiCall(String pkAccount) {

        this.pkAccount = pkAccount;
    }

    @Override
    protected String getRequestUrl() {

        return "api/v5/Profile/iaGetAllGroup";
    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        super.populateFromResponse(rawResponse);
        if (rawResponse instanceof JSONObject) {

            Gson gson = new Gson();
            Type serverResponseType = new TypeToken<ServerResponseList<Group>>() {
            }.getType();
            serverResponse = gson.fromJson(rawResponse.toString(), serverResponseType);
        }
    }

    @Override
    public Object getRequest() {

        JSONObject params = new JSONObject();
        try {

            params.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            params.put("timeStamp", DecodeUtills.getBase64(timeStamp));
            params.put("newGroup", DecodeUtills.getBase64(String.valueOf(newGroup)));

        } catch (Exception e) {
            // Only the message is logged here, with no stack trace, before null is returned as the
            // body.
            Syso.print("Exception caught in getRequest()" + e.toString());
            return null;
        }

        return params;
    }

    @Override
    public Object getResult() {

        return serverResponse;
    }
}
