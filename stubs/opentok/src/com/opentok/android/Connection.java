package com.opentok.android;

import java.util.Date;

/**
 * Stand-in for the OpenTok video service and its SDK (see Session): one session's connection,
 * made by Session.connect.
 */
public final class Connection {

    private final String connectionId;
    private final Date creationTime = new Date();

    Connection(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public Date getCreationTime() {
        return creationTime;
    }
}
