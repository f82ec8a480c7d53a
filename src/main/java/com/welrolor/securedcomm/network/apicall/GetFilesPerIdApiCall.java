/*
 * Requests file details for one file id under an account and parses the reply into a
 * ServerResponse holding a list of FileModel. getRequest sends pkAccount and fileId, each passed
 * through DecodeUtills.getBase64. populateFromResponse calls the base class first and then parses,
 * so serverResponse stays null for replies that are not a JSONObject.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFilesPerIdApiCall extends BaseApiCall {
    private String pkAccount;
    private String fileId;
    private ServerResponse serverResponse;

    public GetFilesPerIdApiCall(String pkAccount, String fileID) {
        this.pkAccount = pkAccount;
        this.fileId = fileID;
    }

    @Override
    protected String getRequestUrl() {

        return "api/v5/Profile/";
    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        super.populateFromResponse(rawResponse);
        if (rawResponse instanceof JSONObject) {
            Gson gson = new Gson();
            // The data is typed as a list even though a single id is requested, so callers cast
            // getResult to match.
            Type serverResponseType = new TypeToken<ServerResponse<ArrayList<FileModel>>>() {
            }.getType();
            serverResponse = gson.fromJson(rawResponse.toString(), serverResponseType);
        }
    }


    @Override
    public Object getRequest() {

        JSONObject params = new JSONObject();
        try {

            params.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            params.put("fileId", DecodeUtills.getBase64(fileId));

        } catch (Exception e) {
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
            // Any exception yields a null request body rather than a fallback from the base class.
            return null;
        }
        return params;
    }

    @Override
    public Object getResult() {

        return serverResponse;
    }

}
