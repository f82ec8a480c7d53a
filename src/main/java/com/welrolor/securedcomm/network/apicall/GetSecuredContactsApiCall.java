/*
 * Fetches either the favorite or the full secured contact list for an account and parses the reply
 * into a ServerResponseList of Contact. The isFavorite flag, fixed at construction, picks the
 * endpoint in getRequestUrl; the request body is the same for both. populateFromResponse lets the
 * base class handle the reply first, then parses JSONObject replies. getResult returns the parsed
 * list, or null if nothing was parsed.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSecuredContactsApiCall extends BaseApiCall {
    private String pkAccount;
    private boolean isFavorite;
    private ServerResponseList responseList;

    public GetSecuredContactsApiCall(String pkAccount, boolean isFavorite) {
        this.pkAccount = pkAccount;
        this.isFavorite = isFavorite;
    }

    @Override
    protected String getRequestUrl() {
        // true selects iaGetFavoriteContacts and false selects iaGetSecuredContacts; the choice is
        // logged each time the URL is read.
        if (isFavorite) {
            Syso.print("GetSecuredContactsApiCall serviceapi/v5/Profile/iaGetFavoriteContacts");

            return "api/v5/Profile/iaGetFavoriteContacts";
        } else {
            Syso.print("GetSecuredContactsApiCall serviceapi/v5/Profile/iaGetSecuredContacts");
            return "api/v5/Profile/iaGetSecuredContacts";
        }

    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        super.populateFromResponse(rawResponse);
        if (rawResponse instanceof JSONObject) {
            Gson gson = new Gson();
            Type responseListType = new TypeToken<ServerResponseList<Contact>>() {
            }.getType();
            responseList = gson.fromJson(rawResponse.toString(), responseListType);

        }
    }

    @Override
    public Object getRequest() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            // The timeStamp entry is always built from an empty string; no constructor input feeds
            // it.
            jsonObject.put("timeStamp", DecodeUtills.getBase64(""));

        } catch (Exception e) {
            Syso.print("Exception caught in getRequest()" + e.toString());
            // Any exception returns null without printing a stack trace.
            return null;
        }
        return jsonObject;
    }

    @Override
    public Object getResult() {

        return responseList;
    }

}
