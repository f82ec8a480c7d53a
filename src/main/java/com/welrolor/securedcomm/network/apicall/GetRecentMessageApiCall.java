/*
 * Fetches recent messages for an account and keeps a moving filter timestamp in UserPreference
 * across calls. getRequest sends a filter date read from the stored TIME_STAMP_MESSAGE preference.
 * After the base class has seen the reply, populateFromResponse parses it into a
 * ServerResponseList of MessageList and writes the reply's timestamp back under that same key.
 * Each successful call therefore sets the filter for the next one, and the Context is kept to
 * reach UserPreference.
 */
package com.welrolor.securedcomm.network.apicall;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.LongTypeAdapter;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecentMessageApiCall extends BaseApiCall {

    private String pkAccount;
    private String timeStamp, newMessage;

    private ServerResponseList serverResponseList;
    private Context context;
    public GetRecentMessageApiCall(Context context, String pkAccount, String timeStamp, String newMessage) {
        this.pkAccount = pkAccount;
        this.timeStamp = timeStamp;
        this.newMessage = newMessage;
        this.context = context;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Message/iaGetRecentMessages";
    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        super.populateFromResponse(rawResponse);

        if (rawResponse instanceof JSONObject) {
            // LongTypeAdapter is registered for both long and Long because Gson picks adapters by
            // exact type, so each form needs its own entry.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(long.class, new LongTypeAdapter())
                    .registerTypeAdapter(Long.class, new LongTypeAdapter())
                    .create();
            Type serverResponseType = new TypeToken<ServerResponseList<MessageList>>() {
            }.getType();
            serverResponseList = gson.fromJson(rawResponse.toString(), serverResponseType);

            Syso.print("DISABLE BURN VALUE IS " + serverResponseList.getDisableBurn());
            // The stored timestamp is replaced only when the reply has one that is non-empty and
            // parses above zero. For example, "0" or an empty value leaves the previous filter in
            // place for the next request.
            if (serverResponseList != null && !TextUtils.isEmpty(serverResponseList.getTimeStamp()) && Utils.getLong(serverResponseList.getTimeStamp()) > 0) {
                UserPreference.getInstance(context).setStringField("TIME_STAMP_MESSAGE", serverResponseList.getTimeStamp());
            }

        }
    }

    @Override
    public Object getRequest() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("pkAccountSender", DecodeUtills.getBase64(pkAccount));
            jsonObject.put("filterDate", DecodeUtills.getBase64(timeStamp));
            // put replaces an existing key, so the filterDate sent is the stored preference value
            // and not the constructor's timeStamp.
            jsonObject.put("filterDate", DecodeUtills.getBase64(UserPreference.getInstance(context).getStringField("TIME_STAMP_MESSAGE")));
            jsonObject.put("newMessages", DecodeUtills.getBase64(newMessage));
        } catch (Exception e) {
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
            // Any failure, including one from UserPreference, gives a null request body.
            return null;
        }
        return jsonObject;
    }

    @Override
    public Object getResult() {
        return serverResponseList;
    }
}
