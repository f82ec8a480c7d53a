package com.opentok.android;

/**
 * Stand-in for the OpenTok video service and its SDK (see Session). The stand-in reports no
 * errors; this type is here for the listeners' signatures.
 */
public class OpentokError {

    private final Domain errorDomain;
    private final ErrorCode errorCode;
    private final String message;

    public OpentokError(Domain errorDomain, ErrorCode errorCode, String message) {
        this.errorDomain = errorDomain;
        this.errorCode = errorCode;
        this.message = message;
    }

    public Domain getErrorDomain() {
        return errorDomain;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public enum Domain {
        SessionErrorDomain, PublisherErrorDomain, SubscriberErrorDomain
    }

    public enum ErrorCode {
        UnknownError, ConnectionFailed, ConnectionDropped
    }
}
