/*
 * Asks the server to resend the verification email for one address, sending it under "emailid"
 * after DecodeUtills.getBase64. The reply goes to the base class first and is then parsed into a
 * raw ServerResponse, which getResult returns.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import org.json.JSONException;
import org.json.JSONObject;

public class ReSendEmailApiCall extends BaseApiCall {
    private ServerResponse serverResponse;
    private String email;
    private Boolean success = true;

    public ReSendEmailApiCall(String email) {
        this.email = email;
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        super.populateFromResponse(jsonResponse);
        if (jsonResponse instanceof JSONObject) {

            // Without a TypeToken, Gson has no type argument for any payload inside
            // ServerResponse.
            serverResponse = new Gson().fromJson(jsonResponse.toString(), ServerResponse.class);
        }
    }

    @Override
    public Object getRequest() {
        JSONObject json_message = new JSONObject();
        try {
            // The key here is all lower case, unlike "emailId" in the login body; each endpoint is
            // matched on its own spelling.
            json_message.put("emailid", DecodeUtills.getBase64(email));

        } catch (Exception e) {
            // Any exception yields a null body instead of the base class request.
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
        return "api/v5/UserRegistration/iaResendEmailVerification";
    }
}
