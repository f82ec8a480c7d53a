/*
 * Reports the end of a call. getRequest turns the four boolean flags into text codes and wraps
 * them, along with the caller account and the session, using DecodeUtills.getBase64. The reply
 * goes to BaseApiCall for the error fields first and is then parsed into the BaseModel that
 * getResult returns.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

public class CallDisconnectApiCall extends BaseApiCall {

    private String callerPKAccount;
    private String sessionId;
    private boolean isCaller;
    private boolean isSendPush;
    private boolean isVideoCall;
    private boolean userBusyDisconnect;
    private BaseModel baseModel;

    /**
     * The two strings and the four booleans are positional, so a swap compiles but sends wrong
     * values.
     */
    public CallDisconnectApiCall(String callerPKAccount, String sessionId, boolean isCaller, boolean isSendPush, boolean isVideoCall, boolean userBusyDisconnect) {
        this.callerPKAccount = callerPKAccount;
        this.sessionId = sessionId;
        this.isCaller = isCaller;
        this.isSendPush = isSendPush;
        this.isVideoCall = isVideoCall;
        this.userBusyDisconnect = userBusyDisconnect;
    }

    @Override
    public void populateFromResponse(Object o) throws JSONException {
        super.populateFromResponse(o);

        if(o instanceof JSONObject)
            baseModel = new Gson().fromJson(o.toString(), BaseModel.class);
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/SecureTok/AsyncCallDisconnect";
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Caller", DecodeUtills.getBase64(callerPKAccount));
            jsonObject.put("SessionId", DecodeUtills.getBase64(sessionId));
            // IsCaller, isSendPush and UserBusyDisconnect use "1" for true and "0" for false,
            // while CcCallType uses "2" for video and "1" for audio. For example, isVideoCall
            // false with userBusyDisconnect true sends "1" for both CcCallType and
            // UserBusyDisconnect.
            jsonObject.put("IsCaller",  DecodeUtills.getBase64(isCaller ? "1" : "0"));
            jsonObject.put("isSendPush",  DecodeUtills.getBase64(isSendPush ? "1" : "0"));
            jsonObject.put("CcCallType",  DecodeUtills.getBase64(isVideoCall ? "2" : "1"));
            jsonObject.put("UserBusyDisconnect",  DecodeUtills.getBase64(userBusyDisconnect ? "1" : "0"));

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public Object getResult() {
        return baseModel;
    }
}
