/*
 * Sends a receiver id, session id, group flag and call type to the SecureTok GetReceiverTalkBox
 * endpoint and parses the reply into a ServerResponse of ReceiverTalkBoxModel. All four
 * constructor values go into the request body, each through DecodeUtills.getBase64.
 * populateFromResponse lets the base class handle the reply first, then parses JSONObject replies.
 * getResult returns null until that has happened.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.ReceiverTalkBoxModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIntoOngoingCall extends BaseApiCall {

    /**
     * isGroup is kept as a String and sent as given, so the caller decides its text form.
     */
    private String pkAccount, sessionId, isGroup;
    private ServerResponse serverResponse;
    private boolean isVideoCall;

    public GetIntoOngoingCall(String pkAccount,String sessionId, String isGroup,  boolean isVideoCall) {

        this.pkAccount = pkAccount;
        this.sessionId = sessionId;
        this.isGroup = isGroup;
        this.isVideoCall = isVideoCall;
    }

    @Override
    protected String getRequestUrl() {

        return "api/v5/SecureTok/GetReceiverTalkBox";
    }


    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        super.populateFromResponse(rawResponse);

        if (rawResponse instanceof JSONObject) {

            Gson gson = new Gson();
            Type serverResponseType = new TypeToken<ServerResponse<ReceiverTalkBoxModel>>(){}.getType();
            serverResponse = gson.fromJson(rawResponse.toString(), serverResponseType);
        }
    }

    @Override
    public Object getRequest() {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("RecieverId", DecodeUtills.getBase64(pkAccount));
            jsonObject.put("SessionId", DecodeUtills.getBase64(sessionId));
            jsonObject.put("isGroup", DecodeUtills.getBase64(isGroup));

            // Call-type code: a video call sends "2" and any other call sends "1". For example,
            // isVideoCall false gives a CcCallType built from "1".
            String value = isVideoCall ? "2" : "1";

            jsonObject.put("CcCallType", DecodeUtills.getBase64(value));

            return jsonObject;

        } catch (JSONException e) {

            e.printStackTrace();
        }

        // Reached only after a JSONException; the body then comes from the base class.
        return super.getRequest();
    }

    @Override
    public Object getResult() {

        return serverResponse;
    }
}
