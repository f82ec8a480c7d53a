package com.welrolor.securedcomm.network.api;

/**
 * A failure reported by the backend: its error code, the description shown to the user and, for
 * HTTP errors, the raw response body.
 */
public class APIException extends Exception {

    private final String code;
    private final String desc;
    private final String body;

    public APIException(String code, String desc) {
        this(code, desc, null);
    }

    public APIException(String code, String desc, String body) {
        super(desc);
        this.code = code;
        this.desc = desc;
        this.body = body;
    }

    public String getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String getMessage() {
        return desc;
    }
}
