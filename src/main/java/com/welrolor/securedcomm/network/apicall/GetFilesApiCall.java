/*
 * Fetches the account's files and folders, parses the reply into a ServerResponse holding a list
 * of FileModel, and mirrors that list into static state on SecureActivityManager. The constructor
 * stores the account key and timestamp, and getRequest sends both. populateFromResponse first lets
 * the base class see the reply, then parses it and refreshes the shared file-id set and
 * uploader-name map. Other code that reads SecureActivityManager sees the set change on each
 * successful parse.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.SecureActivityManager;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFilesApiCall extends BaseApiCall {

    private String pkAccount;
    private String timestamp;
    private ServerResponse serverResponse;

    public GetFilesApiCall(String pkAccount, String timestamp) {

        this.pkAccount = pkAccount;
        this.timestamp = timestamp;
    }

    @Override
    protected String getRequestUrl() {

        return "api/v5/Profile/iaGetFilesFolder";
    }

    @Override
    public void populateFromResponse(Object rawResponse) throws JSONException {

        super.populateFromResponse(rawResponse);
        if (rawResponse instanceof JSONObject) {
            Gson gson = new Gson();
            Type serverResponseType = new TypeToken<ServerResponse<ArrayList<FileModel>>>() {}.getType();
            serverResponse = gson.fromJson(rawResponse.toString(), serverResponseType);
            // Must run after serverResponse is assigned, because updateHashset reads its data.
            updateHashset();
        }
    }

    /*
        Populates the hash set with unique element from the response's array list.
     */
    private void updateHashset() {

        try {

            // Cleared before the loop so ids from an earlier fetch do not linger; if the loop
            // throws partway, the set holds only the entries added so far.
            SecureActivityManager.fileIDs.clear();
            ArrayList<FileModel> files = (ArrayList<FileModel>) serverResponse.getData();

            for (int i = 0; i < files.size(); i++) {
                SecureActivityManager.addFileIds(String.valueOf(files.get(i).getFileId()));
                // Uploader names are recorded only for files the account did not create (isCreator
                // 0), keyed by that file's pkAccount.
                if(files.get(i).getIsCreator() ==0){
                    SecureActivityManager.setUploaderNameForPkAccount(files.get(i).getPkAccount(),files.get(i).getUploaderName());
                }

            }
        } catch (Exception ex) {
            // Any failure, such as a failed cast or null data, is printed and swallowed, so
            // populateFromResponse still completes normally.
            ex.printStackTrace();
        }
    }

    @Override
    public Object getRequest() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            jsonObject.put("timestamp", DecodeUtills.getBase64(timestamp));

        } catch (Exception e) {
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
            // If either value fails, a null body is returned instead of a partly filled one.
            return null;
        }
        return jsonObject;
    }

    @Override
    public Object getResult() {

        return serverResponse;
    }

}
