/*
 * Deletes messages on the server. getRequest wraps the own account, each message id, the account
 * whose messages are deleted and the group flag with DecodeUtills.getBase64. A JSONObject reply
 * becomes the ServerResponse that getResult returns, and BaseApiCall reads the error fields
 * afterwards.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BurnMessageApiCall extends BaseApiCall {

    private String pkAccount;
    private ArrayList<String> messageIds;
    private String pkAccountDeleted;
    private int isGroup;
    private ServerResponse serverResponse;

    public BurnMessageApiCall(String pkAccount, ArrayList<String> messageIds, String pkAccountDeleted, int isGroup) {
        this.pkAccount = pkAccount;
        this.messageIds = messageIds;
        this.pkAccountDeleted = pkAccountDeleted;
        this.isGroup = isGroup;
    }

    @Override
    public Object getRequest() {
        JSONObject jsonObject ;
        try {
            jsonObject = new JSONObject();

            jsonObject.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            JSONArray jsonArray = new JSONArray();

            // A null list sends an empty "messageIDs" array rather than leaving the key out. The
            // ids ["a", "b"] become two objects, each holding one wrapped id under "messageID".
            if(messageIds != null) {
                for (String messageId : messageIds) {
                    JSONObject obj = new JSONObject();
                    obj.put("messageID",DecodeUtills.getBase64(messageId));
                    jsonArray.put(obj);
                }
            }

            jsonObject.put("messageIDs", jsonArray);

            jsonObject.put("pkAccountDeleted", DecodeUtills.getBase64(pkAccountDeleted));
            // The int group flag is turned into text first, so 1 is sent as the wrapped "1".
            jsonObject.put("isGroup", DecodeUtills.getBase64(String.valueOf(isGroup)));
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }
        return jsonObject;
    }

    @Override
    public void populateFromResponse(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            // This parses the raw ServerResponse class, without the TypeToken form that
            // AcceptRejectApiCall uses to fix its content type.
            serverResponse = new Gson().fromJson(o.toString(), ServerResponse.class);
        }

        super.populateFromResponse(o);

    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Message/iaDeleteMessages";
    }

    @Override
    public Object getResult() {
        return serverResponse;
    }
}
