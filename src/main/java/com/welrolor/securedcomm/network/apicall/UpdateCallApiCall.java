/*
 * Sends a session id and a call type to update a call, and parses the reply into a BaseModel.
 * getResult returns that model once populateFromResponse has run on a JSONObject.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

  public class UpdateCallApiCall extends BaseApiCall {

    private BaseModel baseModel;
    private String SessionId;
    private String pkAccount;
    private boolean isVideoCall;

    public UpdateCallApiCall(String sessionId, boolean isVideoCall) {
      SessionId = sessionId;
      this.isVideoCall = isVideoCall;
    }

    @Override
    public Object getRequest() {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("SessionId", DecodeUtills.getBase64(SessionId));
        // The call type is the text "2" for a video call and "1" otherwise.
        jsonObject.put("CcCallType", DecodeUtills.getBase64( isVideoCall?"2":"1"));
        return jsonObject;
      } catch (JSONException e) {
        e.printStackTrace();
        return super.getRequest();
      }
    }

    @Override
    public void populateFromResponse(Object object) throws JSONException {
      if (object instanceof JSONObject) {
        // The parse happens before the base class handles the response.
        baseModel = new Gson().fromJson(object.toString(), BaseModel.class);
      }
      super.populateFromResponse(object);
    }

    @Override
    public Object getResult() {
      return baseModel;
    }

    @Override
    protected String getRequestUrl() {
      return "api/v5/SecureTok/UpdateCall";
    }

  }
