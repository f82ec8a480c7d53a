/*
 * Registers a device token for an account and parses the reply into a BaseModel. getResult returns
 * that model after populateFromResponse has run on a JSONObject.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

  public class UpdateTokenApiCall extends BaseApiCall {

    private String pkAccount;
    private String token;
    private BaseModel baseModel;
    public UpdateTokenApiCall(String pkAccount, String token) {
      this.pkAccount = pkAccount;
      this.token = token;
    }

    @Override
    public Object getRequest() {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pkAccount", DecodeUtills.getBase64( pkAccount));
        // The token argument is sent under the deviceId key.
        jsonObject.put("deviceId", DecodeUtills.getBase64( token));
        // deviceType is always the fixed text "android".
        jsonObject.put("deviceType", DecodeUtills.getBase64( "android"));
        return jsonObject;
      } catch (JSONException e) {
        e.printStackTrace();
        // On JSONException, the base class request is returned instead.
        return super.getRequest();
      }
    }

    @Override
    public void populateFromResponse(Object object) throws JSONException {
      if (object instanceof JSONObject) {
        // The local parse runs before the base class handles the response.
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
      return "api/v5/UserRegistration/iaUpdateDeviceToken";
    }

  }
