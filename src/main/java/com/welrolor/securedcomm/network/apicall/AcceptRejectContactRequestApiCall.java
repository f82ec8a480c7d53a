/*
 * Sends the user's answer to another account's contact request. getRequest wraps the own account,
 * the other account and the accept value with DecodeUtills.getBase64. populateFromResponse parses
 * a JSONObject reply into the BaseModel that getResult returns, and BaseApiCall then extracts the
 * error code and description.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptRejectContactRequestApiCall extends BaseApiCall{

    private String othersPkAccount;
    private String isAccept;
    private String pkAccount;
    private BaseModel baseModel;

    /**
     * The argument order is own account, other account, then the accept value, which is sent under
     * "isAccepted".
     */
    public AcceptRejectContactRequestApiCall(String pkAccount, String othersPkAccount, String isAccept) {
        super();
        this.othersPkAccount = othersPkAccount;
        this.isAccept = isAccept;
        this.pkAccount = pkAccount;
    }

    @Override
    public Object getRequest() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            jsonObject.put("othersPkAccount", DecodeUtills.getBase64(othersPkAccount));
            jsonObject.put("isAccepted", DecodeUtills.getBase64(isAccept));

        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON failure the partly built object is dropped and the superclass request is
            // returned instead.
            return super.getRequest();
        }
        return jsonObject;
    }

    @Override
    public void populateFromResponse(Object o) throws JSONException {

        if (o instanceof JSONObject) {
            baseModel = new Gson().fromJson(o.toString(), BaseModel.class);
        }
        super.populateFromResponse(o);
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaAcceptRejectRequest";
    }

    @Override
    public Object getResult() {
        return baseModel;
    }

}
