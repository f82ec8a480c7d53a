/*
 * Sends API calls through one shared Volley request queue and reports each outcome to the caller's
 * completion listener. executeRequest builds a JSON object or JSON array request from an ApiCall,
 * applies the call's headers, caching flag and a single-attempt retry policy, then queues it.
 * Replies go through handleResponse, which checks for a forced-update reply, lets the ApiCall
 * parse the body and then reports success or an error. Failures go through handleError, which
 * turns HTTP error bodies into APIException values. isLogoutCode is shared state: checkForceUpdate
 * sets it and showForceUpdate passes it to ForceUpdateActivity.
 */
package com.welrolor.securedcomm.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.ForceUpdateActivity;
import com.welrolor.securedcomm.network.api.APIException;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance creates one instance from the first Context it is given. stop clears that instance,
 * so the next getInstance call builds a new handler with a new queue.
 */
public class HttpRequestHandler {
    /**
     * addToRequestQueue gives every request this tag, which lets stop cancel all of them with one
     * cancelAll call.
     */
    public static final String DEFAULT_REQUEST_TAG = "";
    private static final int CACHE_SIZE = 10 * 1024 * 1024;
    private static HttpRequestHandler mInstance;
    private RequestQueue mRequestQueue;
    private Context mCtx;
    private Cache mCache;
    /**
     * Holds the last logoutRequired value that checkForceUpdate read, across all requests. A 426
     * reply whose body lacks that field reuses the earlier value, or 0 if none was ever read.
     */
    int isLogoutCode = 0;

    /**
     * The Context is stored as given, but the queue is built right away from the application
     * context.
     */
    private HttpRequestHandler(Context ctx) {
        mCtx = ctx;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance. The context argument
     * of every later call is ignored.
     */
    public static synchronized HttpRequestHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpRequestHandler(context);
        }
        return mInstance;
    }

    public Context getContext() {
        return mCtx;
    }

    /**
     * Only the two handled request types are sent; for any other type request stays null and
     * nothing is queued. Any exception while building, such as a ClassCastException when
     * getRequest is not a JSONObject, reaches the listener through handleError on the calling
     * thread.
     */
    public void executeRequest(final ApiCall apiCall, final ApiCall.OnApiCallCompleteListener onApiCallCompleteListener, boolean shouldCache) {
        try {
            Request request = null;
            switch (apiCall.getRequestType()) {
                case JSON_OBJECT_REQUEST:
                    Syso.print(">>>>> Url : " + apiCall.getServiceURL(getContext()));
                    Syso.print(">>>>> Request : " + apiCall.getRequest());
                    // With no network, an object request returns here without calling the listener
                    // at all. Array requests skip this check.
                    if (!Utils.isNetAvailable(getContext())) {
                        return;
                    }
                    request = new JsonObjectRequest(
                            apiCall.getServiceURL(getContext()),
                            (JSONObject) apiCall.getRequest(),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    try {
                                        jsonObject.toString(4);
                                    } catch (JSONException je) {
                                        jsonObject.toString();
                                        je.printStackTrace();
                                    }
                                    Syso.print(">>>>> onResponse : " + jsonObject.toString());
                                    Utils.isToastShow = true;
                                    handleResponse(jsonObject, apiCall, onApiCallCompleteListener);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Syso.print(">>>>> onErrorResponse : " + volleyError);
                            // 426 Upgrade Required: the server asks for a newer app version
                            if (volleyError.networkResponse != null
                                    && volleyError.networkResponse.statusCode == 426) {

                                // Any 426 opens the update screen. A missing body, or a body that
                                // is not valid JSON, falls through to the fixed alert string.
                                if (volleyError.networkResponse.data != null) {
                                    try {
                                        String jsonError = new String(volleyError.networkResponse.data,
                                                HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));

                                        JSONObject jsonObject = new JSONObject(jsonError);
                                        // checkForceUpdate returns false only after it has shown
                                        // the screen with the server's own message. Otherwise the
                                        // fixed alert is shown here, so a parsed 426 opens the
                                        // screen exactly once.
                                        if (checkForceUpdate(jsonObject)) {
                                            showForceUpdate(getContext().getString(R.string.new_version_alert), isLogoutCode);
                                        }

                                    } catch (Exception j) {
                                        j.printStackTrace();
                                        showForceUpdate(getContext().getString(R.string.new_version_alert), isLogoutCode);
                                    }
                                } else {
                                    showForceUpdate(getContext().getString(R.string.new_version_alert), isLogoutCode);
                                }
                            } else {
                                handleError(volleyError, onApiCallCompleteListener);
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // The ApiCall's headers replace Volley's defaults only when its map is
                            // non-null and non-empty.
                            if (apiCall.getHeaders() != null && apiCall.getHeaders().size() != 0) {
                                Syso.print("Header >>>>" + apiCall.getHeaders());
                                return apiCall.getHeaders();
                            } else
                                return super.getHeaders();
                        }
                    };
                    break;
                // This constructor sends a GET with no body. There is no network check and no
                // special 426 handling; every error goes straight to handleError.
                case JSON_ARRAY_REQUEST:
                    request = new JsonArrayRequest(
                            apiCall.getServiceURL(getContext()),
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray jsonArray) {
                                    Utils.isToastShow = true;
                                    handleResponse(jsonArray, apiCall, onApiCallCompleteListener);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            handleError(volleyError, onApiCallCompleteListener);
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            if (apiCall.getHeaders() != null && apiCall.getHeaders().size() != 0)
                                return apiCall.getHeaders();
                            else
                                return super.getHeaders();
                        }
                    };
                    break;
            }
            if (request != null) {
                request.setShouldCache(shouldCache);
                // Uses a 30000 ms timeout, zero retries and a backoff multiplier of 1.0. Each
                // request is therefore sent once and fails after 30 seconds without a reply.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        30000,
                        0,
                        1.0F
                ));
                addToRequestQueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleError(e, onApiCallCompleteListener);
        }
    }

    /**
     * A listener that receives onComplete(null) has succeeded, and the parsed data is held on the
     * ApiCall; any non-null argument is the error. The forced-update check runs before
     * populateFromResponse, a non-blank error code then takes priority over the result, and a null
     * getResult counts as failure. Example: a body with code 3020, logoutRequired 1 and a message
     * opens the update screen, and the listener then gets NullPointerException("Response is
     * null").
     */
    private void handleResponse(Object response, ApiCall apiCall, ApiCall.OnApiCallCompleteListener onApiCallCompleteListener) {
        if (response != null) {
            try {
                // Array replies and objects without an integer code make checkForceUpdate return
                // true, so they are parsed normally.
                if (checkForceUpdate(response)) {

                    apiCall.populateFromResponse(response);
                    if (apiCall.getErrorCode() != null && !apiCall.getErrorCode().trim().isEmpty()) {
                        handleError(new APIException(apiCall.getErrorCode(), apiCall.getErrorDesc()), onApiCallCompleteListener);
                    } else {
                        if (apiCall.getResult() == null) {
                            handleError(new NullPointerException("Response is null"), onApiCallCompleteListener);
                        } else {
                            if (onApiCallCompleteListener != null) {
                                onApiCallCompleteListener.onComplete(null);
                            }
                        }
                    }
                } else {
                    handleError(new NullPointerException("Response is null"), onApiCallCompleteListener);
                }
            } catch (Exception e) {
                handleError(e, onApiCallCompleteListener);
            }
        } else {
            handleError(new NullPointerException("Response is null"), onApiCallCompleteListener);
        }
    }

    /**
     * Returns false only for a JSONObject that has an integer code, a logoutRequired field, a
     * message and code equal to 3020; in that case it has already shown the update screen. Every
     * parse failure is swallowed and yields true. logoutRequired is stored in isLogoutCode even
     * when code is not 3020.
     */
    private boolean checkForceUpdate(Object response) {
        try {
            JSONObject jsonObject = (JSONObject) response;
            int code = jsonObject.getInt("code");

            if (jsonObject.has("logoutRequired")) {
                isLogoutCode = jsonObject.getInt("logoutRequired");
                String message = jsonObject.getString("message");
                if (code == 3020) {
                    showForceUpdate(message, isLogoutCode);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The message and logout flag travel to ForceUpdateActivity in a Bundle under the keys message
     * and isLogoutReq. The activity is started from the stored Context.
     */
    private void showForceUpdate(String message, int isLogoutReq) {
        Bundle extra = new Bundle();
        extra.putString("message", message);
        extra.putInt("isLogoutReq", isLogoutReq);
        Intent intent = ForceUpdateActivity.getStartIntent(getContext(), extra);
        getContext().startActivity(intent);
    }

    /**
     * Reports nothing when the listener is null. A non-Volley exception, or a Volley error with no
     * network response or status 200, goes to the listener unchanged. For other statuses, the
     * body's error_code and Message fields pass through DecodeUtills.getStringFromBase64, and a
     * non-blank description yields APIException(code, desc). Example: a 500 reply with a non-JSON
     * body fails parsing and yields APIException("500", "", body).
     */
    private void handleError(Exception e, ApiCall.OnApiCallCompleteListener onApiCallCompleteListener) {
        if (onApiCallCompleteListener != null) {
            if (e instanceof VolleyError) {
                VolleyError volleyErr = (VolleyError) e;
                if (volleyErr.networkResponse == null
                        || (volleyErr.networkResponse.statusCode >= 200
                        && volleyErr.networkResponse.statusCode <= 200)) {
                    onApiCallCompleteListener.onComplete(e);
                } else {
                    String resBody = null;
                    if (volleyErr.networkResponse.data != null) {
                        // Decodes with the platform default charset, whereas the 426 path reads
                        // the charset from the headers.
                        resBody = new String(volleyErr.networkResponse.data);
                        try {
                            JSONObject jobjError = new JSONObject(resBody);
                            String errorCode = DecodeUtills.getStringFromBase64(jobjError.optString("error_code", ""));
                            String errorDesc = DecodeUtills.getStringFromBase64(jobjError.optString("Message", ""));
                            if (!errorDesc.trim().isEmpty()) {
                                onApiCallCompleteListener.onComplete(new APIException(errorCode, errorDesc));
                                return;
                            }
                        } catch (Exception er) {
                            er.printStackTrace();
                        }
                    }
                    onApiCallCompleteListener.onComplete(new APIException(volleyErr.networkResponse.statusCode + "", "", resBody));
                }
            } else {
                onApiCallCompleteListener.onComplete(e);
            }
        }
    }

    /**
     * Delegates to the private overload, which ignores a null tag.
     */
    public void cancelRequest(ApiCall apiCall) {
        cancelRequest(apiCall.getTag());
    }

    /**
     * Created lazily, once per handler instance, from the application context.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());

        }
        return mRequestQueue;
    }

    private <T> void addToRequestQueue(Request<T> req) {
        // Overwrites any tag the request already had.
        req.setTag(DEFAULT_REQUEST_TAG);
        getRequestQueue().add(req);
    }

    private void cancelRequest(Object tag) {
        if (tag != null) {
            getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * Cancels all tagged requests and stops the queue's threads, then drops the singleton. A
     * caller that still holds the old instance is left with a stopped queue.
     */
    public void stop() {
        getRequestQueue().cancelAll(DEFAULT_REQUEST_TAG);
        getRequestQueue().stop();
        mInstance = null;
    }

    /**
     * Empties the Volley cache used by every request sent with shouldCache set to true.
     */
    public void clearVolleyCache(Context ctx) {
        getRequestQueue().getCache().clear();
    }
}
