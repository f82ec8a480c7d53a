/*
 * Builds the request that starts a video call between the caller's account and a target account,
 * and parses the reply into a ServerResponse with a CallModel payload. getResult returns that
 * parsed value, which stays null until populateFromResponse has handled a JSONObject reply.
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

public class StartVideoApicall extends BaseApiCall{

  private ServerResponse serverResponse;
  private String pkAccount;
  private String targetPkAccount;

  public StartVideoApicall(String pkAccount, String targetPkAccount){
    this.pkAccount = pkAccount;
    this.targetPkAccount = targetPkAccount;
  }

  @Override
  public void populateFromResponse(Object object) throws JSONException {
    super.populateFromResponse(object);
    if (object instanceof JSONObject) {
      // The TypeToken keeps the CallModel type argument, so Gson builds the payload as that model.
      Type apiResponse = new TypeToken<ServerResponse<CallModel>>() {
      }.getType();
      serverResponse = new Gson().fromJson(object.toString(), apiResponse);
    }
  }

  @Override
  public Object getRequest() {
    JSONObject json_message = new JSONObject();
    try {
      json_message.put("pkAccount", DecodeUtills.getBase64( pkAccount));
      // The target is sent under the key targetPKAccount, with uppercase PK, unlike the pkAccount
      // key above.
      json_message.put("targetPKAccount", DecodeUtills.getBase64( targetPkAccount));
      Syso.print("json_message" + json_message.toString());
      return json_message;
    } catch (Exception e) {
      e.printStackTrace();
      Syso.print("Exception caught in getRequest()" + e.toString());
      return null;
    }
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
