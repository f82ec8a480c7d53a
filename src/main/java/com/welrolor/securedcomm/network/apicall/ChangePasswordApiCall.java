/*
 * Changes the account password. getRequest sends the email, the current and new passwords each
 * derived by Utils.getPassword from the email and that password, and the given aesPassword, all
 * wrapped with DecodeUtills.getBase64. The logged reply is parsed into a ServerResponse before
 * BaseApiCall reads the error fields.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordApiCall extends BaseApiCall {

    private ServerResponse serverResponse;

    private String emailAddress;
    private String currentPassword;
    private String newPassword;
    private String aesPassword;

    public ChangePasswordApiCall(String emailAddress,String currentPassword,String newPassword, String aesPassword) {
        this.emailAddress = emailAddress;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
        this.aesPassword = aesPassword;
    }

    @Override
    public Object getRequest() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("emailId", DecodeUtills.getBase64(emailAddress));
            // Both passwords are derived with the same emailAddress, so changing the email
            // argument changes both derived values as well as the emailId field.
            jsonObject.put("password", DecodeUtills.getBase64(Utils.getPassword(emailAddress,currentPassword)));
            jsonObject.put("newPassword", DecodeUtills.getBase64(Utils.getPassword(emailAddress,newPassword)));
            // aesPassword is not passed through Utils.getPassword; it goes out as received, only
            // wrapped.
            jsonObject.put("passwordAES", DecodeUtills.getBase64(aesPassword));

        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }

        return jsonObject;
    }

    @Override
    public void populateFromResponse(Object o) throws JSONException {
        Syso.print("---------- ChangePasswordApiCall - response from server > "+o);
        if(o instanceof JSONObject) {
            serverResponse = new Gson().fromJson(o.toString(), ServerResponse.class);
        }

        super.populateFromResponse(o);
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/UserRegistration/iaChangePassword";
    }

    @Override
    public Object getResult() {
        return serverResponse;
    }


}
