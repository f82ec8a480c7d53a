/*
 * Asks the server to delete one secured contact, identified by deletePkAccount, from the list of
 * the account pkAccount. Both keys pass through DecodeUtills.getBase64. A JSONObject reply is
 * mapped onto BaseModel before the base class sees it, and getResult returns that model.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteSecuredContactApiCall extends BaseApiCall {
    private BaseModel baseModel;
    private String pkAccount;
    private String deletePkAccount;


    public DeleteSecuredContactApiCall(String pkAccount, String deletePkAccount) {
        this.pkAccount = pkAccount;
        this.deletePkAccount = deletePkAccount;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            object.put("deletePkAccount", DecodeUtills.getBase64(deletePkAccount));
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If building the object fails, the base class request is used in its place.
        return super.getRequest();
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            this.baseModel = gson.fromJson(responseObject.toString(), BaseModel.class);
        }
        // baseModel is filled before the base class handles the same response.
        super.populateFromResponse(responseObject);
    }

    @Override
    public Object getResult() {
        return this.baseModel;
    }


    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaDeleteSecuredContect";
    }
}
