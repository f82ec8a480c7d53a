/*
 * Forwards a set of messages from one sender to several receiver accounts and keeps the reply as a
 * ServerResponse of MessageList. getRequest converts the sender key and every usable message id
 * and receiver key through DecodeUtills.getBase64, collects the ids and keys into two JSON arrays
 * and prints the finished body. The base class receives the response before this class parses it.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForwardMessageApiCall extends BaseApiCall {
    private String sender_pk;
    private ArrayList<String> message_ids;
    private ArrayList<String> pkAcoount_list;

    /**
     * Stays null until a JSONObject response is parsed.
     */
    private ServerResponse serverResponse;

    public ForwardMessageApiCall(ArrayList<String> message_ids, ArrayList<String> pkAcoount_list, String sender_pk) {
        this.message_ids = message_ids;
        this.pkAcoount_list = pkAcoount_list;
        this.sender_pk = sender_pk;
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        super.populateFromResponse(responseObject);
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            final Type _type = new TypeToken<ServerResponse<MessageList>>() {
            }.getType();
            this.serverResponse = gson.fromJson(responseObject.toString(), _type);
        }
    }

    @Override
    public Object getRequest() {
        JSONObject params = new JSONObject();

        try {
            params.put("pkAccountSender", DecodeUtills.getBase64(sender_pk));

            JSONArray json_messages = new JSONArray();
            if (message_ids != null && message_ids.size() > 0) {
                int size = message_ids.size();
                for (int i = 0; i < size; i++) {
                    // Null or empty message ids are skipped; for example ["a", "", "b"] yields a
                    // two-element MessageIds array.
                    if (message_ids.get(i) != null && !message_ids.get(i).isEmpty()) {
                        json_messages.put(DecodeUtills.getBase64(message_ids.get(i)));
                    }
                }
            }

            // Receiver keys are filtered the same way, and a null or empty list still produces an
            // empty array.
            JSONArray json_pknumber = new JSONArray();
            if (pkAcoount_list != null && pkAcoount_list.size() > 0) {
                int size = pkAcoount_list.size();
                for (int i = 0; i < size; i++) {
                    if (pkAcoount_list.get(i) != null && !pkAcoount_list.get(i).isEmpty()) {
                        json_pknumber.put(DecodeUtills.getBase64(pkAcoount_list.get(i)));
                    }
                }
            }
            // Both arrays are always added, even when empty, so the body always has MessageIds and
            // PkAccountReceivers.
            params.put("MessageIds", json_messages);
            params.put("PkAccountReceivers", json_pknumber);

            // Prints the full request body with its converted values.
            Syso.print("json_message" + params.toString());
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
        }

        // Any exception while building the body, including one thrown from DecodeUtills.getBase64,
        // makes the request null.
        return null;
    }

    @Override
    public Object getResult() {
        return serverResponse;
    }


    @Override
    protected String getRequestUrl() {
        return "api/v5/Message/iaForwardMessage";
    }
}
