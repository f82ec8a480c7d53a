/*
 * Asks the server to add an account to an agency identified by a group code and a password. Each
 * value is passed through DecodeUtills.getBase64 and sent under the key the endpoint expects. Gson
 * reads the reply into a BaseModel before the base class processes it, and getResult returns that
 * model.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinAgencyApiCall extends BaseApiCall {
    private BaseModel baseModel;
    private String pkAccount, groupCode, groupPassword;

    public JoinAgencyApiCall(String pkAccount, String groupCode, String groupPassword) {
        this.pkAccount = pkAccount;
        this.groupCode = groupCode;
        this.groupPassword = groupPassword;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            // The keys are sent exactly as spelled: "gcode" and "GPassword" keep their mixed case,
            // and the server matches them by name.
            object.put("gcode", DecodeUtills.getBase64(groupCode));
            object.put("GPassword", DecodeUtills.getBase64(groupPassword));
            return object;
        } catch (JSONException e) {
            // Only JSONException falls back to the base class request.
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        // A reply that is not a JSONObject leaves baseModel null, so getResult returns null.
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
        return "api/v5/agency/iaJoinAgency";
    }
}
