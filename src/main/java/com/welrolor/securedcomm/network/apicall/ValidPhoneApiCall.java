/*
 * Sends a name, country code and phone number for validation and parses the reply into a
 * BaseModel. getResult returns that model once populateFromResponse has run on a JSONObject.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

  public class ValidPhoneApiCall extends BaseApiCall {

    private String phoneNo;
    private String name;
    private String countryCode;
    private BaseModel baseModel;

    /**
     * The arguments are name, country code, then phone number. All three are strings, so a call
     * that swaps them still compiles.
     */
    public ValidPhoneApiCall(String name, String countryCode, String phoneNo) {
      this.name = name;
      this.countryCode = countryCode;
      this.phoneNo = phoneNo;
    }

    @Override
    public Object getRequest() {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", DecodeUtills.getBase64( name));
        jsonObject.put("countryCode", DecodeUtills.getBase64( countryCode));
        jsonObject.put("phone", DecodeUtills.getBase64( phoneNo));
        return jsonObject;
      } catch (JSONException e) {
        // On JSONException, the base class request is returned.
        e.printStackTrace();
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
      return "api/v5/UserRegistration/iaValidPhone";
    }

  }
