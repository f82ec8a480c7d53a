/*
 * Sends a connect request from one account to another, with both account ids passed through
 * DecodeUtills.getBase64. It parses the reply into a BaseModel, which getResult returns.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

public class SendContactRequestApiCall extends BaseApiCall {
    private BaseModel baseModel;
    private String pkAccount, othersPkAccount;

    /**
     * The first argument is sent as "pkAccount" and the second as "otherspkaccount", so swapping
     * them reverses the request.
     */
    public SendContactRequestApiCall(String pkAccount, String othersPkAccount) {
        this.othersPkAccount = othersPkAccount;
        this.pkAccount = pkAccount;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            object.put("otherspkaccount", DecodeUtills.getBase64(othersPkAccount));
            return object;
        } catch (JSONException e) {
            // Only JSONException falls back to the base class request.
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        // Parsing comes before the base class call, and a reply that is not a JSONObject leaves
        // baseModel null.
        if (jsonResponse instanceof JSONObject) {
            baseModel = new Gson().fromJson(jsonResponse.toString(), BaseModel.class);
        }
        super.populateFromResponse(jsonResponse);
    }

    @Override
    public Object getResult() {
        return baseModel;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaSendConnectRequest";
    }
}
