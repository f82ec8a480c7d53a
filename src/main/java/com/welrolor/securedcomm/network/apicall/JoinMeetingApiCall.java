/*
 * Joins a meeting and, when the reply carries success code 1001, extracts a session token from it.
 * Unlike most calls in this package, the body values are sent as given, with no DecodeUtills
 * encoding. populateFromResponse must run before getResult or getToken return anything. getResult
 * gives the BaseModel and getToken gives the token string.
 */
package com.welrolor.securedcomm.network.apicall;

import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.JSONParsingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinMeetingApiCall extends BaseApiCall {
    private BaseModel baseModel;
    /**
     * This field is set only by populateFromResponse for a reply whose code is 1001, and it stays
     * null otherwise.
     */
    private String token;
    private String pkAccount;
    private String pkMeeting;
    private String isPresenter;
    private String sessionId;

    public JoinMeetingApiCall(String pkAccount, String pkMeeting, String isPresenter, String sessionId) {
        this.pkAccount = pkAccount;
        this.pkMeeting = pkMeeting;
        this.isPresenter = isPresenter;
        this.sessionId = sessionId;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("PkAccount", pkAccount);
            object.put("PkMeeting", pkMeeting);
            // The key is spelled "IsPresentor" and has to match the server's field name as
            // written.
            object.put("IsPresentor", isPresenter);
            object.put("SessionId", sessionId);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        if (jsonResponse instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) jsonResponse;
            baseModel = JSONParsingUtils.parseBaseModel(jsonObject);
            // Only code 1001 reads the token, and any other code leaves token unchanged. On this
            // path the reply must carry a "data" object, and the token is read from its "Token"
            // field.
            if (baseModel.getCode() == 1001) {
                JSONObject data = jsonObject.optJSONObject("data");
                token = data.optString("Token");
            }
        }
        super.populateFromResponse(jsonResponse);
    }

    @Override
    public Object getResult() {
        return baseModel;
    }

    public String getToken() {
        return token;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Meeting/iaJoinMeeting";
    }
}
