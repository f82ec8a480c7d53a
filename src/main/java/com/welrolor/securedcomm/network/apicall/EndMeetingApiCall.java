/*
 * Ends a meeting session on the server and keeps the reply as a ServerResponse of BaseModel. The
 * meeting id, session id, account and two int flags go into the JSONObject as they are, with no
 * DecodeUtills step. The base class handles the response after it has been parsed.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.ServerResponse;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class EndMeetingApiCall extends BaseApiCall {
    private ServerResponse serverResponse;
    private String pkMeeting;
    private String sessionId;
    private int isPresenter;
    private int isSendPush;
    private String pkAccount;

    public EndMeetingApiCall(String pkAccount, String pkMeeting, String sessionId, int isPresenter, int isSendPush) {
        this.pkMeeting = pkMeeting;
        this.sessionId = sessionId;
        this.isPresenter = isPresenter;
        this.isSendPush = isSendPush;
        this.pkAccount = pkAccount;
    }


    @Override
    public Object getRequest() {
        try {

            JSONObject object = new JSONObject();
            object.put("PkMeeting", this.pkMeeting);
            object.put("SessionId", this.sessionId);
            // The key keeps the spelling IsPresentor, which differs from the field name; the int
            // is sent as a JSON number.
            object.put("IsPresentor", this.isPresenter);
            // The int flag goes out as a number under a key that, unlike the others, starts in
            // lower case.
            object.put("isSendPush", this.isSendPush);
            object.put("PkAccount", this.pkAccount);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the base class request is returned.
        return super.getRequest();
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            // The TypeToken gives Gson BaseModel as the payload type.
            final Type type = new TypeToken<ServerResponse<BaseModel>>() {
            }.getType();
            this.serverResponse = gson.fromJson(responseObject.toString(), type);
        }
        super.populateFromResponse(responseObject);
    }

    @Override
    public Object getResult() {
        return this.serverResponse;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Meeting/AsyncEndMeeting";
    }

}
