/*
 * Fetches account details for one account and parses the reply into a ServerResponse whose data is
 * a single Contact. The base class handles the reply first; populateFromResponse then parses
 * JSONObject replies. getResult returns the parsed value, or null if nothing was parsed.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfileApiCall extends BaseApiCall {
    private String pkAccount;
    private ServerResponse serverResponse;

    public GetProfileApiCall(String pkAccount) {

        this.pkAccount = pkAccount;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaGetAccountDetails";
    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        super.populateFromResponse(rawResponse);
        if (rawResponse instanceof JSONObject) {
            Gson gson = new Gson();
            // The anonymous subclass preserves the Contact type argument for Gson.
            Type serverResponseType = new TypeToken<ServerResponse<Contact>>() {
            }.getType();
            serverResponse = gson.fromJson(rawResponse.toString(), serverResponseType);
        }
    }

    @Override
    public Object getRequest() {

        JSONObject params = new JSONObject();
        try {

            params.put("pkAccount", DecodeUtills.getBase64(pkAccount));

        } catch (Exception e) {
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
            // On any exception the request body is null, not a fallback from the base class.
            return null;
        }
        return params;
    }

    @Override
    public Object getResult() {

        return serverResponse;
    }
}
