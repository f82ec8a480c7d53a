/*
 * Holds an API key, a session id and a token as a serializable bean, the same three values
 * ReceiverTalkBoxModel carries without its contact list.
 */
package com.welrolor.securedcomm.model;

import java.io.Serializable;

public class SessionTokenApiModel implements Serializable{

    private String ApiKey;
    private String SessionId;
    private String Token;

    public String getApiKey() {
        return ApiKey;
    }

    /**
     * Setters assign without this because the parameters are lowercase and the fields are
     * capitalized.
     */
    public void setApiKey(String apiKey) {
        ApiKey = apiKey;
    }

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
}
