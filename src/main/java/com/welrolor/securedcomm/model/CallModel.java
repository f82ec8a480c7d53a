/*
 * Plain holder for the session id, token and key of a call. Each field starts as an empty string,
 * not null.
 */
package com.welrolor.securedcomm.model;

public class CallModel {

    private String SessionId = "";
    private String Token = "";
    private String ApiKey = "";

    public String getSessionId() {
        return SessionId;
    }

    public void setSessionId(String sessionId) {
        SessionId = sessionId;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getApiKey() {
        return ApiKey;
    }

    public void setApiKey(String apiKey) {
        ApiKey = apiKey;
    }
}
