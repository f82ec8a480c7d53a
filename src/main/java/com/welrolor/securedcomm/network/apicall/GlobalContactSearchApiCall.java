/*
 * Sends a global contact search for one account and parses the reply into a ServerResponseList of
 * Contact. getRequest puts the account id and the search text in the body, each passed through
 * DecodeUtills.getBase64. populateFromResponse parses the reply before delegating to the base
 * class, and getResult returns the parsed list.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalContactSearchApiCall extends BaseApiCall {
    private ServerResponseList responseList;
    private String pkAccount, searchString, page, limit;

    public GlobalContactSearchApiCall(String pkAccount, String searchString, String page, String limit) {
        this.pkAccount = pkAccount;
        this.searchString = searchString;
        this.page = page;
        this.limit = limit;

    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            // The search text goes out under the key "searchText", even though the field is named
            // searchString.
            object.put("searchText", DecodeUtills.getBase64(searchString));
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        // A reply that is not a JSONObject leaves responseList unchanged, which is null on first
        // use.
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
        return "api/v5/Profile/iaGlobleSearch";
    }
}
