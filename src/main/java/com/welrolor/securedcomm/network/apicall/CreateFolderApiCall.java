/*
 * Builds the request for creating a folder and keeps the parsed reply. The five constructor values
 * become five keys of one JSONObject, each passed through DecodeUtills.getBase64. A JSONObject
 * response is read as a ServerResponse carrying FileModel data, after the base class has seen it
 * first.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFolderApiCall extends BaseApiCall {
    private String pkAccount;
    private int rootId;
    private String fileName;
    private String filePath;
    private String rootFilePath;

    /**
     * Stays null until a JSONObject response is parsed.
     */
    private ServerResponse serverResponse;

    public CreateFolderApiCall(String pkAccount, String filePath, String rootFilePath,
                               int rootId, String fileName) {
        this.pkAccount = pkAccount;
        this.filePath = filePath;
        this.rootFilePath = rootFilePath;
        this.rootId = rootId;
        this.fileName = fileName;
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        super.populateFromResponse(responseObject);
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic argument FileModel at runtime, so
            // Gson can build the typed payload instead of untyped maps.
            final Type _type = new TypeToken<ServerResponse<FileModel>>() {
            }.getType();
            this.serverResponse = gson.fromJson(responseObject.toString(), _type);
        }
    }

    @Override
    public Object getRequest() {
        JSONObject params = new JSONObject();

        try {
            params.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            // The int rootId is turned into its decimal text first, so 7 is sent as the converted
            // form of "7".
            params.put("rootId", DecodeUtills.getBase64(String.valueOf(rootId)));
            params.put("filePath", DecodeUtills.getBase64(filePath));
            params.put("rootPath", DecodeUtills.getBase64(rootFilePath));
            params.put("fileName", DecodeUtills.getBase64(fileName));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
        }

        return null;
    }

    @Override
    public Object getResult() {
        return serverResponse;
    }


    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaCreateFolder";
    }
}
