/*
 * Shared base for the endpoint calls. getServiceURL first rebuilds the headers for the current
 * request, then joins the ServerRequests base URL with the subclass path from getRequestUrl.
 * populateFromResponse reads error_code and error_desc from a JSONObject reply into the fields
 * behind getErrorCode and getErrorDesc.
 */
package com.welrolor.securedcomm.network.apicall;

import android.content.Context;

import com.welrolor.securedcomm.network.ServerRequests;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiCall extends ApiCall {

    private String errorCode;
    private String errorDesc;

    @Override
    public String getServiceURL(Context context) {
        createHeader(context);
        String requestUrl = getRequestUrl();
        return ServerRequests.getBaseUrl(context) + requestUrl;
    }


    public void createHeader(Context context) {
        // The timestamp is read once, so the timeStamp header and the signed string use the same
        // value.
        long currentTimeStamp = Utils.getCurrentTimeStamp();
        // A new map replaces any earlier headers on each call, so values from a previous request
        // do not carry over.
        headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("encoding", Constants.Base64_Param_Value + "; charset=utf-8");
        headers.put("gZip", Constants.Gzip_Param_Value + "; charset=utf-8");
        headers.put("DeviceType", "Android");
        headers.put("CurrentAppVersion", Utils.getAppVersion(context));
        headers.put("appId", Constants.APP_Id);
        headers.put("timeStamp", String.valueOf(currentTimeStamp));
        // apiHeader comes from Utils.getSha512 over the app id, the timestamp and the request body
        // text, keyed with Constants.SECRET_KEY. Because this calls getRequest, a subclass's body
        // must be buildable before the URL is requested.
        headers.put("apiHeader", Utils.getSha512(Constants.APP_Id + currentTimeStamp + getRequest().toString(), Constants.SECRET_KEY));
    }


    public void parseResponseCode(Object o) throws JSONException {

        if (o instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) o;

            this.errorCode = DecodeUtills.getStringFromBase64(jsonObject.optString("error_code"));
            this.errorDesc = DecodeUtills.getStringFromBase64(jsonObject.optString("error_desc"));

        }
    }

    @Override
    public void populateFromResponse(Object o) throws JSONException {
        parseResponseCode(o);
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorDesc() {
        return errorDesc;
    }

    protected abstract String getRequestUrl();
}
