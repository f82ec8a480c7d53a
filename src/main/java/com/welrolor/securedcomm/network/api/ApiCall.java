package com.welrolor.securedcomm.network.api;

import android.content.Context;

import com.welrolor.securedcomm.network.HttpRequestHandler;

import java.util.Map;

import org.json.JSONException;

/**
 * One backend request as HttpRequestHandler sends it: the URL, the body, the headers and the
 * parsing of the reply. A non-blank error code or a null result after populateFromResponse means
 * the call failed.
 */
public abstract class ApiCall {

    /**
     * The Volley request type to build. Only JSON_OBJECT_REQUEST carries a body.
     */
    public enum RequestType {
        JSON_OBJECT_REQUEST,
        JSON_ARRAY_REQUEST
    }

    /**
     * Reports the end of a call: null on success, otherwise the failure.
     */
    public interface OnApiCallCompleteListener {
        void onComplete(Exception e);
    }

    /**
     * Sent as the request headers when not null and not empty; subclasses fill it.
     */
    protected Map<String, String> headers;

    public RequestType getRequestType() {
        return RequestType.JSON_OBJECT_REQUEST;
    }

    public abstract String getServiceURL(Context context);

    /**
     * The request body. Null when the call has none.
     */
    public Object getRequest() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public abstract void populateFromResponse(Object response) throws JSONException;

    public abstract Object getResult();

    public abstract String getErrorCode();

    public abstract String getErrorDesc();

    /**
     * HttpRequestHandler queues every request under DEFAULT_REQUEST_TAG, so that is the tag a
     * call can be cancelled by.
     */
    public Object getTag() {
        return HttpRequestHandler.DEFAULT_REQUEST_TAG;
    }
}
