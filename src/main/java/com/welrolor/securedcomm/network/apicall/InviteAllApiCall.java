/*
 * Invites a batch of contacts for one account by splitting the given values into email entries and
 * phone entries. It parses the reply into a ServerResponseList of Contact. getRequest builds the
 * body from the constructor's account id and value list. populateFromResponse parses the reply
 * before passing it to the base class, and getResult returns the parsed list.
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

public class InviteAllApiCall extends BaseApiCall {
    private ServerResponseList responseList;
    private String pkAccount;
    private ArrayList<ValueTypeModel> contactValues;

    public InviteAllApiCall(String pkAccount, ArrayList<ValueTypeModel> contactValues) {
        this.pkAccount = pkAccount;
        this.contactValues = contactValues;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("pkAccount", DecodeUtills.getBase64(pkAccount));

            // Both arrays start empty and are always added to the body. A list holding only phone
            // numbers therefore still sends an empty contactList.
            JSONArray contactList = new JSONArray();
            JSONArray phoneList = new JSONArray();

            // Only entries whose type equals "email" exactly go to contactList under "emailId".
            // Every other type, including "Email", goes to PhoneList under "phone". contactValues and
            // each getType() must be non-null, because only JSONException is caught.
            for (ValueTypeModel valueTypeModel : contactValues) {
                // A fresh object is created for each entry and holds a single key, so every array
                // element is a one-field object.
                JSONObject jsonObject = new JSONObject();
                if (valueTypeModel.getType().equals("email")) {
                    jsonObject.put("emailId", DecodeUtills.getBase64(valueTypeModel.getValue()));
                    contactList.put(jsonObject);
                } else {
                    jsonObject.put("phone", DecodeUtills.getBase64(valueTypeModel.getValue()));
                    phoneList.put(jsonObject);

                }
            }
            // For example, values ("email","a") and ("mobile","b") give contactList with one
            // object holding the encoded "a" under emailId. They give PhoneList with one object
            // holding the encoded "b" under phone.
            object.put("contactList", contactList);
            object.put("PhoneList", phoneList);

            return object;
        } catch (JSONException e) {
            // On JSONException the base class request is returned instead of a partially built
            // body.
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        // The TypeToken keeps Contact as the list's type argument for Gson; a reply that is not a
        // JSONObject leaves responseList unchanged.
        if (jsonResponse instanceof JSONObject) {
            Type listType = new TypeToken<ServerResponseList<Contact>>() {
            }.getType();
            responseList = new Gson().fromJson(jsonResponse.toString(), listType);
        }

        super.populateFromResponse(jsonResponse);
    }

    @Override
    public Object getResult() {
        return responseList;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaInviteAll";
    }
}
