/*
 * Sends the account key to the SecureTok GetActiveCall endpoint and keeps the parsed reply for
 * getResult. getRequest builds the body, the base class sends it, and populateFromResponse fills
 * serverResponse. Until a JSONObject reply has arrived, getResult returns null.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.ActiveCallModel;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetActiveCallApiCall extends BaseApiCall {
    private String pkAccount, appVersion;
    private BaseModel baseModel;
    private ServerResponse serverResponse;

    public GetActiveCallApiCall(String pkAccount) {

        this.pkAccount = pkAccount;
    }

    @Override
    protected String getRequestUrl() {

        return "api/v5/SecureTok/GetActiveCall";
    }

    @Override
    public Object getRequest() {

        try {

            JSONObject jsonObject = new JSONObject();
            // The account key goes through DecodeUtills.getBase64 and is sent under the key
            // Caller.
            jsonObject.put("Caller", DecodeUtills.getBase64(pkAccount));

            return jsonObject;

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Reached only when put throws JSONException; the request body is then whatever the base
        // class builds.
        return super.getRequest();
    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        if (rawResponse instanceof JSONObject) {

            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds an
            // ActiveCallModel for the data instead of a plain map.
            Type serverResponseType = new TypeToken<ServerResponse<ActiveCallModel>>(){}.getType();
            serverResponse = gson.fromJson(rawResponse.toString(), serverResponseType);
        }

        // Parsing runs before the base class handles the same response.
        super.populateFromResponse(rawResponse);
    }

    @Override
    public Object getResult() {

        return serverResponse;
    }
}
