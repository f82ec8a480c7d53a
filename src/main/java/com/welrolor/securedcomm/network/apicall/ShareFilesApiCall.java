/*
 * Builds the request for sharing files or folders from one sender with chosen secured contacts and
 * groups, together with download, forward, message, expiry and sender-name values, and parses the
 * reply into a BaseModel. getRequest turns each list into a JSON array, skipping null entries and
 * blank ids, then adds the single-value fields, each passed through DecodeUtills.getBase64.
 * getResult returns the model stored by populateFromResponse, or null before a JSONObject reply
 * arrives.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFilesApiCall extends BaseApiCall {

    private BaseModel baseModel;
    private ArrayList<FileModel> fileModels;
    private ArrayList<Contact> securedList;
    private ArrayList<Contact> groups;
    private String pkAccountSender, download, forward, shareMessage, expiryDate,senderName;

    public ShareFilesApiCall(String pkAccountSender, ArrayList<FileModel> fileModels,
            ArrayList<Contact> securedList,
            ArrayList<Contact> groups,String download, String forward,
                             String shareMessage, String expiryDate,
                             String senderName) {
        this.pkAccountSender = pkAccountSender;
        this.securedList = securedList;
        this.fileModels = fileModels;
        this.groups = groups;
        this.download = download;
        this.forward = forward;
        this.shareMessage=shareMessage;
        this.expiryDate=expiryDate;
        this.senderName=senderName;
    }

    @Override
    public void populateFromResponse(Object object) throws JSONException {
        // The base class sees the response before the local BaseModel parse.
        super.populateFromResponse(object);
        if (object instanceof JSONObject) {
            baseModel = new Gson().fromJson(object.toString(), BaseModel.class);
        }
    }

    @Override
    public Object getRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("pkAccountSender", DecodeUtills.getBase64(pkAccountSender));
            JSONArray json_messages = new JSONArray();
            if (fileModels != null && fileModels.size() > 0) {
                for (int i = 0; i < fileModels.size(); i++) {
                    // An entry is skipped if it is null or if the text form of its fileId is
                    // empty. With fileModels holding one file and one null, the array gets a
                    // single object.
                    if (fileModels.get(i) != null && !String.valueOf(fileModels.get(i).getFileId()).isEmpty()) {
                        JSONObject object = new JSONObject();
                        object.put("fileId", DecodeUtills.getBase64( String.valueOf(fileModels.get(i).getFileId())));
                        // fileType carries the text form of isFolder(), not a separate type code.
                        object.put("fileType", DecodeUtills.getBase64( String.valueOf(fileModels.get(i).isFolder())));
                        json_messages.put(object);
                    }
                }
            }

            JSONArray json_securedMembers = new JSONArray();
            if (securedList != null && securedList.size() > 0) {
                for (int i = 0; i < securedList.size(); i++) {
                    // Secured contacts and groups both use the same filter and both send only
                    // getPkAccount, so groups are identified by that value too.
                    if (securedList.get(i) != null && !String.valueOf(securedList.get(i).getPkAccount()).isEmpty()) {
                        json_securedMembers.put(DecodeUtills.getBase64( String.valueOf(securedList.get(i).getPkAccount())));
                    }
                }
            }

            JSONArray json_groups = new JSONArray();
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    if (groups.get(i) != null && !String.valueOf(groups.get(i).getPkAccount()).isEmpty()) {
                        json_groups.put(DecodeUtills.getBase64( String.valueOf(groups.get(i).getPkAccount())));
                    }
                }
            }

            // All three arrays are added even when their lists are null or empty, so the keys are
            // always present, possibly as empty arrays.
            json.put("fileDetails", json_messages);
            json.put("securedPkAccounts", json_securedMembers);
            json.put("groupIds", json_groups);
            json.put("download", DecodeUtills.getBase64( download));
            json.put("forward", DecodeUtills.getBase64( forward));
            json.put("shareMessage", DecodeUtills.getBase64( shareMessage));
            json.put("expiryDate", DecodeUtills.getBase64( expiryDate));
            json.put("senderName", DecodeUtills.getBase64( senderName));

            Syso.print("REQUEST_SHARE"+json.toString());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            Syso.print("Exception caught in getRequest()" + e.toString());
            return null;
        }
    }

    @Override
    public Object getResult() {
        return baseModel;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaShareFile";
    }
}
