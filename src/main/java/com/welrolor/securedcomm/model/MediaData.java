/*
 * A plain mutable holder for one media row. Each of its five fields is read and written through
 * its own getter and setter with no checks, so a field keeps its Java default (null or 0) until it
 * is set.
 */
package com.welrolor.securedcomm.model;

/**
 * One media item of a conversation, read from MESSAGE_TABLE for the media gallery.
 */
public class MediaData {

    private String messageId;
    /**
     * An int code. This class places no limit on its range.
     */
    private int mediaType;
    private String mediaURL;
    /**
     * Separate from mediaURL. Setting one does not change the other.
     */
    private String mediaUrlLocal;
    private String timeStamp;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public String getMediaUrlLocal() {
        return mediaUrlLocal;
    }

    public void setMediaUrlLocal(String mediaUrlLocal) {
        this.mediaUrlLocal = mediaUrlLocal;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
