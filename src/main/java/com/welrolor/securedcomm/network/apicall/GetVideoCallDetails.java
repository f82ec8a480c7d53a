/*
 * Builds the JSON body for a video call details request and turns the server's JSON reply into a
 * ServerResponse holding a CallModel. The caller constructs it with a device token, an account id
 * and a video call id. The shared BaseApiCall flow asks getRequest for the body and getRequestUrl
 * for the path, then hands the reply to populateFromResponse. After that, getResult returns the
 * parsed object.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.CallModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoCallDetails extends BaseApiCall {
    private ServerResponse serverResponse;
    private String pkAccount, deviceToken, videoCallId;

    public GetVideoCallDetails(String deviceToken, String pkAccount, String videoCallId) {
        this.pkAccount = pkAccount;
        this.deviceToken = deviceToken;
        this.videoCallId = videoCallId;
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        super.populateFromResponse(jsonResponse);
        // Any reply that is not a JSONObject leaves serverResponse unchanged, so getResult returns
        // null until an object reply has been handled.
        if (jsonResponse instanceof JSONObject) {

            // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can
            // bind the payload to CallModel.
            Type listType = new TypeToken<ServerResponse<CallModel>>() {
            }.getType();
            serverResponse = new Gson().fromJson(jsonResponse.toString(), listType);
        }
    }

    @Override
    public Object getRequest() {
        JSONObject json_message = new JSONObject();
        try {
            json_message.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            json_message.put("deviceToken", DecodeUtills.getBase64(deviceToken));
            json_message.put("videoCallId", DecodeUtills.getBase64(videoCallId));

            Syso.print("json_message" + json_message.toString());
        } catch (Exception e) {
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
        return "api/v5/Profile/";
    }

}
