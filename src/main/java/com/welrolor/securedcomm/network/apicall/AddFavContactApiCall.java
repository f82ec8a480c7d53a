/*
 * Adds another account to the user's secured contacts. getRequest wraps the own account, the email
 * and the other account with DecodeUtills.getBase64. A JSONObject reply is parsed into the
 * BaseModel that getResult returns, after which BaseApiCall records the error fields.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavContactApiCall extends BaseApiCall{

    private String othersPkAccount;
    private String email;
    private String pkAccount;
    private BaseModel baseModel;

    /**
     * The parameter order puts the other account first and the own account last, the reverse of
     * AcceptRejectContactRequestApiCall. Swapping the two strings still compiles but sends each
     * account under the wrong key.
     */
    public AddFavContactApiCall(String othersPkAccount, String email, String pkAccount) {
        super();
        this.othersPkAccount = othersPkAccount;
        this.email = email;
        this.pkAccount = pkAccount;
    }

    @Override
    public Object getRequest() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            jsonObject.put("emailId", DecodeUtills.getBase64(email));
            jsonObject.put("othersPkAccount", DecodeUtills.getBase64(othersPkAccount));

        } catch (JSONException e) {
            e.printStackTrace();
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
        return "api/v5/Profile/iaAddSecuredContacts";
    }

    @Override
    public Object getResult() {
        return baseModel;
    }
}
