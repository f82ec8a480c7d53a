package com.opentok.android;

import java.util.Date;

/**
 * Stand-in for the OpenTok video service and its SDK (see Session): a published stream, made by
 * Session.publish. Every session of the id gets this same object. Its audio and video flags follow
 * the publisher's.
 */
public final class Stream {

    private final String streamId;
    private final Connection connection;
    private final Date creationTime = new Date();
    final PublisherKit publisher;

    Stream(String streamId, PublisherKit publisher, Connection connection) {
        this.streamId = streamId;
        this.publisher = publisher;
        this.connection = connection;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getName() {
        return publisher.name;
    }

    public boolean hasAudio() {
        return publisher.getPublishAudio();
    }

    public boolean hasVideo() {
        return publisher.getPublishVideo();
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public Connection getConnection() {
        return connection;
    }
}
