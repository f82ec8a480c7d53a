/*
 * Checks a group code and password for an email address and parses the reply into a BaseModel.
 * getResult returns that model after populateFromResponse has handled a JSONObject.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

  public class ValidGroupApiCall extends BaseApiCall {

    private String email;
    private String groupId;
    private String groupPassword;
    private BaseModel baseModel;

    public ValidGroupApiCall(String email, String groupId, String groupPassword) {
      this.email = email;
      this.groupId = groupId;
      this.groupPassword = groupPassword;
    }

    @Override
    public Object getRequest() {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("emailId", DecodeUtills.getBase64( email));
        // The groupId field is sent under the key groupCode.
        jsonObject.put("groupCode", DecodeUtills.getBase64( groupId));
        jsonObject.put("groupPassword", DecodeUtills.getBase64( groupPassword));
        return jsonObject;
      } catch (JSONException e) {
        // On JSONException, the base class request is returned instead.
        e.printStackTrace();
        return super.getRequest();
      }
    }

    @Override
    public void populateFromResponse(Object object) throws JSONException {
      if (object instanceof JSONObject) {
        // Parsing happens before the base class handles the response.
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
      return "api/v5/UserRegistration/iaGroupValid";
    }

  }
