/*
 * Sends the account key and parses the reply into a ServerResponse of CallModel. getRequest builds
 * a body holding only pkAccount, passed through DecodeUtills.getBase64, and logs it.
 * populateFromResponse calls the base class first and then parses JSONObject replies, so getResult
 * is null until then.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.CallModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionTokenApiCall extends BaseApiCall {

    private String pkAccount;
    private ServerResponse serverResponse;

    public GetSessionTokenApiCall(String pkAccount) {

        this.pkAccount = pkAccount;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/";
    }

    @Override
    public void populateFromResponse(Object responseJsonObject) throws JSONException {

        super.populateFromResponse(responseJsonObject);
        if (responseJsonObject instanceof JSONObject) {

            Gson gson = new Gson();
            // The TypeToken subclass keeps CallModel as the data type for Gson.
            Type commonResponseType = new TypeToken<ServerResponse<CallModel>>() {
            }.getType();
            serverResponse = gson.fromJson(responseJsonObject.toString(), commonResponseType);
        }
    }

    @Override
    public Object getRequest() {


        final JSONObject json = new JSONObject();

        try {

            json.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            // The whole body, including the account value, is written to the Syso log.
            Syso.print("json_message" + json.toString());

        } catch (Exception e) {

            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
            // Any exception yields a null body.
            return null;
        }

        return json;
    }

    @Override
    public Object getResult() {

        return serverResponse;
    }
}
