/*
 * Asks the server to reset the password for one email address. The address goes out under the key
 * emailid after DecodeUtills.getBase64, and a JSONObject reply is read with Gson into a
 * ServerResponse that getResult returns. populateFromResponse hands the response to the base class
 * both before and after parsing it.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordApiCall extends BaseApiCall {
    private String email;

    private Boolean success = Boolean.TRUE;


    private ServerResponse serverResponse;

    public ForgotPasswordApiCall(String email) {
        this.email = email;
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        super.populateFromResponse(responseObject);
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            // The raw ServerResponse class gives Gson no payload type, so any generic data in the
            // reply is built from Gson's default untyped structures such as maps and lists.
            this.serverResponse = gson.fromJson(responseObject.toString(), ServerResponse.class);
        }
        super.populateFromResponse(responseObject);
    }

    @Override
    public Object getRequest() {
        JSONObject params = new JSONObject();

        try {
            // The key is all lower case here, emailid, not emailId.
            params.put("emailid", DecodeUtills.getBase64(this.email));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
        }

        // Reached only when building params threw, so the request is null.
        return null;
    }

    @Override
    public Object getResult() {
        return serverResponse;
    }


    @Override
    protected String getRequestUrl() {
        return "api/v5/UserRegistration/iaResetPassword";
    }
}
