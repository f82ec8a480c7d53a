/*
 * Bundles an API key, a session id and a token with a list of contacts in a serializable holder.
 */
package com.welrolor.securedcomm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceiverTalkBoxModel implements Serializable {

    private String ApiKey;
    private ArrayList<Contact> userDetails;
    private String SessionId;
    private String Token;

    public String getApiKey() {
        return ApiKey;
    }

    public void setApiKey(String apiKey) {
        ApiKey = apiKey;
    }

    /**
     * The users accessors read and write the userDetails field; serializing succeeds only if every
     * Contact in the list is itself serializable.
     */
    public ArrayList<Contact> getUsers() {
        return userDetails;
    }

    public void setUsers(ArrayList<Contact> userDetails) {
        this.userDetails = userDetails;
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
