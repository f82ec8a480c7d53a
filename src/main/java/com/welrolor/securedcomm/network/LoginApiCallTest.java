/*
 * Defines the login call for the shared request handler. getRequest builds the JSON login body,
 * passing each value through DecodeUtills.getBase64. populateFromResponse reads user fields from
 * the reply after BaseApiCall has handled it. getResult returns the private success flag, which
 * starts true and is never changed here, so the handler treats every reply without an error code
 * as success.
 */
package com.welrolor.securedcomm.network;

import android.content.Context;
import android.util.Log;

import com.welrolor.securedcomm.network.apicall.BaseApiCall;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApiCallTest extends BaseApiCall {

    private Boolean success = true;
    private String deviceToken;
    private Context context;
    private String email;
    private String password;

    public LoginApiCallTest(Context context, String email, String password, String deviceToken) {
        this.context = context;
        this.email = email;
        this.deviceToken = deviceToken;
        this.password = password;
    }

    @Override
    protected String getRequestUrl() {
        return null;
    }

    /**
     * Calls super first, then reads fields only from a JSONObject reply. Missing fields default to
     * "" before decoding, and profile_pic is kept as is. Of the values read, only userId is used,
     * and it goes to saveUserId.
     */
    @Override
    public void populateFromResponse(Object response) throws JSONException {
        super.populateFromResponse(response);


        if (response instanceof JSONObject) {

            JSONObject jsonObject = (JSONObject) response;
            Log.d("RESPONSE= :", jsonObject.toString());
            String userId = DecodeUtills.getStringFromBase64(jsonObject.optString("user_id", ""));
            String firstName = DecodeUtills.getStringFromBase64(jsonObject.optString("first_name", ""));
            String lastName = DecodeUtills.getStringFromBase64(jsonObject.optString("last_name", ""));
            String profileImage = jsonObject.optString("profile_pic", "");
            String passwordStatus = DecodeUtills.getStringFromBase64(jsonObject.optString("password_status", ""));


            saveUserId(context,userId);
        }
    }

    /**
     * If building the body fails, the error is logged and null is returned. Volley's
     * JsonObjectRequest then sends a GET with no body.
     */
    @Override
    public Object getRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("REQUEST_TYPE_SENT", DecodeUtills.getBase64(ServerRequests.REQUEST_LOGIN));
            jsonObject.put("email", DecodeUtills.getBase64(email));
            jsonObject.put("password", DecodeUtills.getBase64(password));
            // The device type is always "1", encoded the same way as the other fields.
            jsonObject.put("device_type", DecodeUtills.getBase64("1"));
            jsonObject.put("device_token", DecodeUtills.getBase64(deviceToken));
            Syso.print("LoginApiCall Post Object");
            return jsonObject;
        } catch (Exception e) {
            Syso.print("Exception caught in getRequest()" + e.toString());
        }
        return null;
    }

    @Override
    public Object getResult() {
        return success;
    }

    public void saveUserId(Context context,String userId){

    }

}
