/*
 * Builds one request carrying an account id and two arrays of contact values, one for emails and
 * one for phones, and parses the reply into a ServerResponseList of Contact models. getRequest
 * sorts each ValueTypeModel into one array by its type. populateFromResponse stores the typed
 * list, and getResult returns it, or null before a JSONObject reply has been handled.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.model.ValueTypeModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

  /**
   * Uploads the user's contact values. contactValues holds both email and phone entries, which
   * are split by type.
   */
  public class UploadContactsApiCall extends BaseApiCall {

    private String pkAccount;
    private ArrayList<ValueTypeModel> contactValues;
    private ServerResponseList responseList;

    public UploadContactsApiCall(String pkAccount, ArrayList<ValueTypeModel> contactValues) {
      this.pkAccount = pkAccount;
      this.contactValues = contactValues;
    }

    @Override
    public Object getRequest() {
      try {
        JSONObject jsonObject = new JSONObject();
        JSONArray jarrayEmail = new JSONArray();
        JSONArray jarrayPhone = new JSONArray();

        // contactValues must not be null, and neither may any entry's type or value. A
        // NullPointerException is not caught by the JSONException handler.
        for (ValueTypeModel valTypModel : contactValues) {
          JSONObject jsonValue = new JSONObject();
          // The match is exact and case-sensitive. A type of "Email" or "mobile" falls to the
          // phone branch, so every entry whose type is not exactly "email" is sent as a phone.
          if (valTypModel.getType().equals("email")) {
            // Values are trimmed before DecodeUtills.getBase64 in both branches, so a value with
            // surrounding spaces is sent without them.
            jsonValue.put("emailId", DecodeUtills.getBase64( valTypModel.getValue().trim()));
            jarrayEmail.put(jsonValue);
          } else {
            jsonValue.put("phone", DecodeUtills.getBase64( valTypModel.getValue().trim()));
            jarrayPhone.put(jsonValue);
          }
        }
        jsonObject.put("pkAccount", DecodeUtills.getBase64(pkAccount));
        // Emails go under contactList and phones under PhoneList, and either array may be empty.
        jsonObject.put("contactList", jarrayEmail);
        jsonObject.put("PhoneList", jarrayPhone);
        return jsonObject;
      } catch (JSONException e) {
        e.printStackTrace();
        return super.getRequest();
      }
    }

    @Override
    public void populateFromResponse(Object object) throws JSONException {
      if (object instanceof JSONObject) {
        // The TypeToken keeps Contact as the element type, so Gson builds Contact objects.
        Type apiResponse = new TypeToken<ServerResponseList<Contact>>() {
        }.getType();
        responseList = new Gson().fromJson(object.toString(), apiResponse);
      }
      super.populateFromResponse(object);
    }

    @Override
    public Object getResult() {
      return responseList;
    }

    @Override
    protected String getRequestUrl() {
      return "api/v5/Profile/iaUploadContacts";
    }
  }
