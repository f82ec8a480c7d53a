/*
 * Logs an account out of one device and parses the reply into a ServerResponse. getRequest sends
 * the account id, and sends the token under "deviceId", each passed through
 * DecodeUtills.getBase64. populateFromResponse hands the reply to the base class, parses it with
 * Gson, then hands it to the base class again.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutApiCall extends BaseApiCall {
    private ServerResponse serverResponse;
    private String pkAccount, token;
    private Boolean success = true;

    public LogoutApiCall(String pkAccount, String token) {
        this.pkAccount = pkAccount;
        this.token = token;
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        super.populateFromResponse(jsonResponse);
        if (jsonResponse instanceof JSONObject) {
            // The raw ServerResponse class is given to Gson, so there is no type argument to bind
            // a payload model to.
            serverResponse = new Gson().fromJson(jsonResponse.toString(), ServerResponse.class);
        }
        super.populateFromResponse(jsonResponse);
    }

    @Override
    public Object getRequest() {
        JSONObject json_message = new JSONObject();
        try {
            json_message.put("pkAccount", DecodeUtills.getBase64(pkAccount));

            json_message.put("deviceId", DecodeUtills.getBase64(token));
        } catch (Exception e) {
            // Any exception gives a null body, and it is printed with its stack trace and a Syso
            // line.
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
            return null;
        }
        return json_message;
    }

    @Override
    public Object getResult() {
        return serverResponse;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/UserRegistration/ialogout";
    }
}
