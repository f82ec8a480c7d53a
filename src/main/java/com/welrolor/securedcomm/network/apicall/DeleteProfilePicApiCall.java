/*
 * Sends the account key so the server removes that account's profile photo, then keeps the reply
 * as a ServerResponse of Contact. The request holds the single key pkAccount, passed through
 * DecodeUtills.getBase64. The base class receives the response before this class parses it.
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

public class DeleteProfilePicApiCall extends BaseApiCall {
    private String pkAccount;

    private ServerResponse serverResponse;

    public DeleteProfilePicApiCall(String pkAccount) {
        this.pkAccount = pkAccount;
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        // The base class runs first; serverResponse is set only when the response is a JSONObject.
        super.populateFromResponse(responseObject);
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            final Type _type = new TypeToken<ServerResponse<Contact>>() {
            }.getType();
            this.serverResponse = gson.fromJson(responseObject.toString(), _type);
        }
    }

    @Override
    public Object getRequest() {
        JSONObject params = new JSONObject();

        try {
            params.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
        }

        // Reached only when putting the key threw, in which case the request is null.
        return null;
    }

    @Override
    public Object getResult() {
        return serverResponse;
    }


    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaDeleteProfilePhoto";
    }
}
