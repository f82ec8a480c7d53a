/*
 * Sends login credentials and device details, then parses the reply into a ServerResponse of
 * UserDetail. getRequest builds the body from five constructor values plus three fixed strings,
 * each passed through DecodeUtills.getBase64. populateFromResponse lets the base class see the
 * reply first and then parses it, and getResult returns the parsed response.
 */
package com.welrolor.securedcomm.network.apicall;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.UserDetail;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApiCall extends BaseApiCall {
    private ServerResponse serverResponse;
    private String email, deviceToken, password, aesPassword, version;

    /**
     * The argument order differs from the field order: password comes second and deviceToken
     * third, so callers must pass them in that order.
     */
    public LoginApiCall(String email, String password, String deviceToken, String aesPassword, String version) {
        this.email = email;
        this.deviceToken = deviceToken;
        this.password = password;
        this.aesPassword = aesPassword;
        this.version = version;
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        super.populateFromResponse(jsonResponse);
        if (jsonResponse instanceof JSONObject) {
            // The TypeToken preserves UserDetail as the generic argument so Gson can bind the
            // payload to it.
            Type listType = new TypeToken<ServerResponse<UserDetail>>() {
            }.getType();
            serverResponse = new Gson().fromJson(jsonResponse.toString(), listType);
        }
    }

    @Override
    public Object getRequest() {
        JSONObject json_message = new JSONObject();
        try {
            json_message.put("emailId", DecodeUtills.getBase64(email));
            json_message.put("password", DecodeUtills.getBase64(password));
            // The device type, device code and enterprise flag are constants, encoded the same way
            // as the user's values.
            json_message.put("deviceType", DecodeUtills.getBase64("android"));
            // The device token goes out under the key "deviceId", not under a token key.
            json_message.put("deviceId", DecodeUtills.getBase64(deviceToken));
            json_message.put("deviceCode", DecodeUtills.getBase64("isc-Production"));
            json_message.put("enterprise", DecodeUtills.getBase64("N"));
            // Both password and passwordAES are sent, and each comes from its own constructor
            // argument.
            json_message.put("passwordAES", DecodeUtills.getBase64(aesPassword));
            json_message.put("version", DecodeUtills.getBase64(version));

        } catch (Exception e) {

            // Any exception yields a null body; only this Syso line is written, with no stack
            // trace.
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
        return "api/v5/UserRegistration/iaLogin";
    }

    // Does nothing; the user id is not stored here.
    public void saveUserId(Context context, String id) {
    }

}
