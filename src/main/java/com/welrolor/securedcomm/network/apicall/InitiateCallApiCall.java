/*
 * Starts a call to one or more contacts. getRequest packs the caller, the session id, a group
 * flag, a call type code and a receiver list into JSON. populateFromResponse lets the base class
 * handle the reply first, then reads it into a plain BaseModel, which getResult returns
 * afterwards.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitiateCallApiCall extends BaseApiCall {
    private BaseModel baseModel;
    /**
     * The constructor overwrites this initial list, so a null argument makes getRequest throw when
     * it loops.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private String Caller;
    private String sessionId;
    private String isGroup;
    private boolean isVideoCall;

    public InitiateCallApiCall(String Caller, String sessionId, ArrayList<Contact> contacts, String isGroup, boolean isVideoCall) {
        this.Caller = Caller;
        this.sessionId = sessionId;
        this.contacts = contacts;
        this.isGroup = isGroup;
        this.isVideoCall = isVideoCall;
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        super.populateFromResponse(jsonResponse);
        if (jsonResponse instanceof JSONObject) {
            baseModel = new Gson().fromJson(jsonResponse.toString(), BaseModel.class);
        }
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("Caller", DecodeUtills.getBase64(Caller));
            object.put("SessionId", DecodeUtills.getBase64(sessionId));
            object.put("isGroup", DecodeUtills.getBase64(isGroup));
            // The call type is sent as a string code: isVideoCall true gives "2" and false gives
            // "1", and the code is then encoded like the other fields.
            String ccType = isVideoCall ? "2" : "1";
            object.put("CcCallType", DecodeUtills.getBase64(ccType));

            // Receivers keep the order of contacts, one encoded account id string per contact. For
            // example, two contacts give a two-element array, and an empty list sends an empty
            // array.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < contacts.size(); i++) {
                jsonArray.put(DecodeUtills.getBase64(contacts.get(i).getPkAccountString()));
            }
            object.put("Receivers", jsonArray);
            return object;
        } catch (JSONException e) {
            // Only JSONException returns the base class request; other exceptions propagate.
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public Object getResult() {
        return baseModel;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/SecureTok/AsyncHub";
    }
}
