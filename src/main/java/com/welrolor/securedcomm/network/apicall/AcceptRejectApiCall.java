/*
 * Builds the request that answers an incoming call and reads the reply. getRequest packs the
 * session, caller account, accept value and call type into a JSON object, with each value passed
 * through DecodeUtills.getBase64. populateFromResponse first lets BaseApiCall fill the error
 * fields, then parses the body into the ServerResponse<BaseModel> that getResult returns.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptRejectApiCall extends BaseApiCall {

	private String pkAccount;
	private String acceptRejectStatus;
	private String sessionId;
	private boolean isVideoCall;
	private ServerResponse serverResponse;

	public AcceptRejectApiCall(String pkAccount, String sessionId,String acceptRejectStatus,boolean isVideoCall) {
		this.pkAccount = pkAccount;
        this.sessionId = sessionId;
		this.acceptRejectStatus = acceptRejectStatus;
		this.isVideoCall = isVideoCall;
	}

    @Override
    public void populateFromResponse(Object o) throws JSONException {
        super.populateFromResponse(o);

        if(o instanceof JSONObject) {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
            // ServerResponse with BaseModel content rather than an untyped one.
            Type type = new TypeToken<ServerResponse<BaseModel>>() {}.getType();
            serverResponse = new Gson().fromJson(o.toString(),type);
        }
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/SecureTok/AcceptCall";
    }

	@Override
	public Object getRequest() {
		JSONObject jsonObject = new JSONObject();
		try {
            jsonObject.put("SessionId", DecodeUtills.getBase64(sessionId));
            jsonObject.put("caller", DecodeUtills.getBase64(pkAccount));
			jsonObject.put("isAccepted", DecodeUtills.getBase64(acceptRejectStatus));
            // The call type is encoded before wrapping as "2" for video and "1" for audio, so
            // isVideoCall true sends the wrapped "2".
            jsonObject.put("CcCallType", DecodeUtills.getBase64(isVideoCall ? "2" :"1"));

			Syso.print("Request:-"+jsonObject.toString());

			return jsonObject;
		} catch (Exception e) {
			e.printStackTrace();
			Syso.print("Exception caught in getRequest()"+e.toString());
		}

		return null;
	}

    @Override
    public Object getResult() {
        return serverResponse;
    }
}
