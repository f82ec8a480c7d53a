/*
 * Blocks or unblocks another account. getRequest wraps the own account, the target account and the
 * status with DecodeUtills.getBase64. A JSONObject reply is parsed into the BaseModel that
 * getResult returns, and BaseApiCall then records the error fields.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockUnblockUserApiCall extends BaseApiCall {

    private String pkAccount;
    private String pkAccountBlocked;
    private String blockStatus;
    private BaseModel baseModel;

    public BlockUnblockUserApiCall(String pkAccount, String pkAccountBlocked, String blockStatus) {
        this.pkAccount = pkAccount;
        this.pkAccountBlocked = pkAccountBlocked;
        this.blockStatus = blockStatus;
    }

    @Override
    public Object getRequest() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            jsonObject.put("pkAccountBlocked", DecodeUtills.getBase64(pkAccountBlocked));
            // The blockStatus argument is sent under the key "unblockStatus", not under a key
            // matching its own name.
            jsonObject.put("unblockStatus", DecodeUtills.getBase64(blockStatus));
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }
        return jsonObject;
    }

    @Override
    public void populateFromResponse(Object o) throws JSONException {
        // Only a JSONObject reply is parsed into baseModel; the error fields are read afterwards
        // either way.
        if (o instanceof JSONObject)
            baseModel = new Gson().fromJson(o.toString(), BaseModel.class);
        super.populateFromResponse(o);
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaBlockUnblockUser";
    }

    @Override
    public Object getResult() {
        return baseModel;
    }
}
