/*
 * Sends the caller's account key and a call type to the SecureTok GetCallerTalkBox endpoint and
 * parses the reply into a ServerResponse of CallModel. The call type comes from the isVideoCall
 * flag set at construction. populateFromResponse lets the base class handle the reply first, then
 * parses JSONObject replies. getResult returns null until that has happened.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.CallModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionTokenApiKeyApiCall extends BaseApiCall {
    private String pkAccount;
    private ServerResponse serverResponse;
    private boolean isVideoCall;

    public GetSessionTokenApiKeyApiCall(String pkAccount, boolean isVideoCall) {

        this.pkAccount = pkAccount;
        this.isVideoCall = isVideoCall;
    }

    @Override
    protected String getRequestUrl() {

        return "api/v5/SecureTok/GetCallerTalkBox";
    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        super.populateFromResponse(rawResponse);

        if (rawResponse instanceof JSONObject) {
            Gson gson = new Gson();
            Type serverResponseType = new TypeToken<ServerResponse<CallModel>>() {
            }.getType();
            serverResponse = gson.fromJson(rawResponse.toString(), serverResponseType);
        }
    }

    @Override
    public Object getRequest() {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Caller", DecodeUtills.getBase64(pkAccount));

            // Video calls send "2" and all others send "1", the same coding GetIntoOngoingCall
            // uses. For example, isVideoCall true gives a CcCallType built from "2".
            String value = isVideoCall ? "2" : "1";

            jsonObject.put("CcCallType", DecodeUtills.getBase64(value));

            return jsonObject;

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Reached only after a JSONException from put; the body then comes from the base class.
        return super.getRequest();
    }

    @Override
    public Object getResult() {

        return serverResponse;
    }
}
