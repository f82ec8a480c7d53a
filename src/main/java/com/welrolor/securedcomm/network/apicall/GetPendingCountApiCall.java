/*
 * Sends the account key to the pending badge count endpoint and keeps the parsed reply for
 * getResult. getRequest builds the body, the base class sends it, and populateFromResponse parses
 * the reply before delegating to the base class.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.PendingCount;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the pending badge count; serverResponse holds a single ServerResponse of PendingCount.
 */
public class GetPendingCountApiCall extends BaseApiCall {
    private String pkAccount;
    private ServerResponse serverResponse;

    public GetPendingCountApiCall(String pkAccount) {

        this.pkAccount = pkAccount;
    }

    @Override
    protected String getRequestUrl() {

        return "api/v5/Profile/iaGetPendingBadgeCount";
    }

    @Override
    public Object getRequest() {

        try {

            JSONObject jsonObject = new JSONObject();
            // The account key goes through DecodeUtills.getBase64 before it is placed under
            // pkAccount.
            jsonObject.put("pkAccount", DecodeUtills.getBase64(pkAccount));

            return jsonObject;

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Fallback for a JSONException from put: the body is whatever the base class provides.
        return super.getRequest();
    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        // Parsed before the base class sees the response; any other response type leaves
        // serverResponse null.
        if(rawResponse instanceof JSONObject){

            Gson gson = new Gson();
            // Despite the variable name, this describes a single-object response; the TypeToken
            // subclass carries the PendingCount argument through to Gson.
            Type responseListType = new TypeToken<ServerResponse<PendingCount>>(){}.getType();
            serverResponse = gson.fromJson(rawResponse.toString(), responseListType);

        }

        super.populateFromResponse(rawResponse);
    }

    @Override
    public Object getResult() {

        // The value is returned as Object, so callers cast it to ServerResponse before reading the
        // PendingCount data.
        return serverResponse;
    }
}
