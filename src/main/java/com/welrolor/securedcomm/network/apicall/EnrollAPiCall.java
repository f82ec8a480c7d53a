/*
 * Builds the enrollment request for a new user from a UserData object and the app version, then
 * keeps the reply as a ServerResponse of UserDetail. Most values pass through
 * DecodeUtills.getBase64, including a device token from Utils.getToken and several fixed strings.
 * The response is parsed before the base class handles it.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.UserData;
import com.welrolor.securedcomm.model.UserDetail;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Utils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollAPiCall extends BaseApiCall {
    private UserData userData;

    private String appVersion;

    private ServerResponse serverResponse;

    public EnrollAPiCall(UserData userData, String appVersion) {
        this.userData = userData;
        this.appVersion = appVersion;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("emailId", DecodeUtills.getBase64(userData.getEmailAddress()));
            object.put("name", DecodeUtills.getBase64(userData.getName()));
            object.put("countryCode", DecodeUtills.getBase64(userData.getCountryCode()));
            // An empty phone number is sent as a plain empty string without conversion, while any
            // non-empty number is converted; getPhoneNo must be non-null here, or length() throws.
            object.put("phone", userData.getPhoneNo().length() > 0 ?
                    DecodeUtills.getBase64(userData.getPhoneNo()) : "");
            object.put("password", DecodeUtills.getBase64(userData.getPassword()));
            object.put("groupCode", DecodeUtills.getBase64(userData.getGroupId()));
            object.put("groupPassword", DecodeUtills.getBase64(userData.getGroupPass()));
            // The device id is read from Utils.getToken each time the request is built, not when
            // the call is constructed.
            object.put("deviceId", DecodeUtills.getBase64(Utils.getToken()));
            object.put("deviceType", DecodeUtills.getBase64("android"));

            // These four values are fixed strings, converted the same way as the user's values.
            object.put("deviceCode", DecodeUtills.getBase64("isc-Production"));
            object.put("appType", DecodeUtills.getBase64("text"));
            object.put("enterprise", DecodeUtills.getBase64("N"));
            object.put("version", DecodeUtills.getBase64(appVersion));
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the base class request is returned instead.
        return super.getRequest();
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            // The TypeToken keeps UserDetail as the payload type so Gson builds typed data.
            final Type type = new TypeToken<ServerResponse<UserDetail>>() {
            }.getType();
            this.serverResponse = gson.fromJson(responseObject.toString(), type);
        }
        super.populateFromResponse(responseObject);
    }

    @Override
    public Object getResult() {
        return this.serverResponse;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/UserRegistration/iaEnroll";
    }
}
