/*
 * Builds the request body for a server call that copies, moves or deletes a set of files, and
 * keeps the server's reply for the caller. The constructor stores the file list, the target path
 * and root values, the action text, the account key and one existing file id. getRequest turns
 * these into a single JSONObject whose values each pass through DecodeUtills.getBase64, and
 * getRequestUrl gives the relative endpoint. When a response arrives, populateFromResponse first
 * hands it to the base class and then, only for a JSONObject, maps it onto BaseModel, which
 * getResult returns.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyMoveDeleteApiCall extends BaseApiCall {
    private String pkAccount;
    private ArrayList<FileModel> files = new ArrayList<>();
    private String filePath;
    private String rootPath;
    private String rootId;
    private String action;
    private int existingId;

    /**
     * Stays null until populateFromResponse receives a JSONObject; a response of any other type
     * leaves the earlier value untouched.
     */
    private BaseModel serverResponse;

    public CopyMoveDeleteApiCall(String pkAccount, ArrayList<FileModel> files, String filePath,
                                 String rootPath, String rootId, String action,int existingId) {
        this.files=files;
        this.filePath = filePath;
        this.rootPath = rootPath;
        this.rootId = rootId;
        this.action =action;
        this.pkAccount =pkAccount;
        this.existingId =existingId;
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        super.populateFromResponse(responseObject);
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            serverResponse = gson.fromJson(responseObject.toString(), BaseModel.class);
        }
    }

    @Override
    public Object getRequest() {
        JSONObject params = new JSONObject();

        try {
            JSONArray ids=new JSONArray();

            if (files != null && files.size() > 0) {
                int size = files.size();
                for (int i = 0; i < size; i++) {
                    // Null entries and entries whose id renders as an empty string are skipped, so
                    // ids can be shorter than files; for example, three files with the middle one
                    // null give a two-element array.
                    if (files.get(i) != null && !String.valueOf(files.get(i).getFileId()).isEmpty()) {
                        ids.put(DecodeUtills.getBase64(String.valueOf(files.get(i).getFileId())));
                    }
                }
            }
            String newFilePath=filePath;
            String newRootId=rootId;
            String newRootPath=rootPath;

            String newAction=action;
            // The array holds the already converted ids, so the values inside fileIds are not
            // passed through DecodeUtills.getBase64 a second time here.
            params.put("fileIds", ids);
            params.put("newFilePath", DecodeUtills.getBase64(newFilePath));
            params.put("newRootId", DecodeUtills.getBase64(newRootId));
            params.put("newRootPath", DecodeUtills.getBase64(newRootPath));
            params.put("action", DecodeUtills.getBase64(newAction));
            params.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            // existingId is sent as its decimal text, so 42 becomes "42" before
            // DecodeUtills.getBase64 is applied, and it goes under the single key fileId, apart
            // from the fileIds array.
            params.put("fileId", DecodeUtills.getBase64(String.valueOf(existingId)));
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
        return "api/v5/Profile/iaCpMvDltFile";
    }
}
