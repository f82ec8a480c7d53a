/*
 * Marks or unmarks an account as a favourite. getRequest sends the own account, the int flag and
 * the target account, each wrapped with DecodeUtills.getBase64, and logs the request.
 * populateFromResponse logs the raw reply, parses a JSONObject into a BaseModel and then lets
 * BaseApiCall read the error fields.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoriteApiCall extends BaseApiCall {
    private String pkAccount;
    private int isFavorite;
    private String fPkAccount;
    private BaseModel baseModel;

    public AddFavoriteApiCall(String pkAccount, int isFavorite, String fPkAccount) {
        this.pkAccount = pkAccount;
        this.isFavorite = isFavorite;
        this.fPkAccount = fPkAccount;
    }

    @Override
    public Object getRequest() {

        JSONObject jsonObject = null;

        try {

            jsonObject = new JSONObject();

            jsonObject.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            // The int flag is turned into text by concatenation before wrapping, so 1 becomes "1"
            // and 0 becomes "0".
            jsonObject.put("isFavorite", DecodeUtills.getBase64("" + isFavorite));
            jsonObject.put("fPkAccount", DecodeUtills.getBase64(fPkAccount));

            Syso.print("---- Request >" + jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }

        return jsonObject;
    }

    @Override
    public void populateFromResponse(Object o) throws JSONException {
        Syso.print("---------- SetDndApiCall - response from server > " + o);
        // A reply that is not a JSONObject leaves baseModel unchanged, so getResult yields null if
        // no JSONObject reply has arrived yet.
        if (o instanceof JSONObject) {
            baseModel = new Gson().fromJson(o.toString(), BaseModel.class);
        }

        super.populateFromResponse(o);
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaAddFavorite";
    }

    @Override
    public Object getResult() {
        return baseModel;
    }
}
