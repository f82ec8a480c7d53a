/*
 * Builds a profile update request from a Contact's name, phone, title and status plus the account
 * id. The reply is parsed into a ServerResponse that getResult returns, and that value stays null
 * until populateFromResponse handles a JSONObject.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileApiCall extends BaseApiCall {

    private String pkAccount;
    private Contact contact;
    private ServerResponse serverResponse;

    public UpdateProfileApiCall(Contact contact, String pkAccount) {
        this.contact = contact;
        this.pkAccount = pkAccount;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject jsonObject = new JSONObject();
            // contact must not be null. Only JSONException is caught, so a NullPointerException
            // here leaves the method.
            jsonObject.put("name", DecodeUtills.getBase64( contact.getName()));
            jsonObject.put("pkAccount", DecodeUtills.getBase64( pkAccount));
            jsonObject.put("phone", DecodeUtills.getBase64(contact.getPhone()));
            jsonObject.put("title", DecodeUtills.getBase64(contact.getTitle()));
            jsonObject.put("status", DecodeUtills.getBase64(contact.getStatus()));
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public void populateFromResponse(Object object) throws JSONException {
        super.populateFromResponse(object);
        if (object instanceof JSONObject) {
            // The raw ServerResponse class is used rather than a TypeToken, so Gson does not bind
            // any generic payload to a model type.
            serverResponse = new Gson().fromJson(object.toString(), ServerResponse.class);
        }
    }

    @Override
    public Object getResult() {
        return serverResponse;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaUpdateProfile";
    }
}
