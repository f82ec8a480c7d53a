/*
 * Renames a stored file identified by its id. The id and the new name go into the body after
 * DecodeUtills.getBase64, and the reply becomes a BaseModel. Both the outgoing body and the
 * incoming reply are written out through Syso, the reply before it is parsed. getResult returns
 * the parsed model.
 */
package com.welrolor.securedcomm.network.apicall;

import android.content.Context;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameApiCAll extends BaseApiCall {
    private BaseModel baseModel;
    private String fileId, fileName;
    private Context context;

    public RenameApiCAll(Context context, String fileId, String fileName) {
        this.context = context;
        this.fileId = fileId;
        this.fileName = fileName;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("fileId", DecodeUtills.getBase64(fileId));
            object.put("fileName", DecodeUtills.getBase64(fileName));
            Syso.print("---- Request >" + object);
            return object;
        } catch (JSONException e) {
            // Only JSONException falls back to the base class request, and the request log line is
            // skipped on that path.
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        Syso.print("---------- FileRename - response from server > " + jsonResponse);
        // A reply that is not a JSONObject leaves baseModel null, but it is still logged and
        // passed to the base class.
        if (jsonResponse instanceof JSONObject) {
            baseModel = new Gson().fromJson(jsonResponse.toString(), BaseModel.class);
        }
        super.populateFromResponse(jsonResponse);
    }

    @Override
    public Object getResult() {
        return baseModel;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iarenamefile";
    }
}
