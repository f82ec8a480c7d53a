/*
 * Builds the request that turns do-not-disturb on or off for an account and parses the reply into
 * a BaseModel. getRequest fills in defaults for missing flags and days, then uses dndPermanent and
 * dndType to choose which dnddays list and which start and end times to send. populateFromResponse
 * logs the raw reply and stores the parsed model. getResult returns that model, or null if no
 * JSONObject reply has been populated.
 */
package com.welrolor.securedcomm.network.apicall;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetDndApiCall extends BaseApiCall {

    private String pkAccount;
    private String dndType;
    private String dndPermanent;
    private String startDate;
    private String endDate;
    private String token;
    private String days;
    private BaseModel baseModel;

    public SetDndApiCall(String pkAccount, String dndPermanent, String dndType, String startDate, String endDate, String days, String token) {
        this.pkAccount = pkAccount;
        this.dndType = dndType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.token = token;
        this.dndPermanent = dndPermanent;
        this.days = days;
    }

    @Override
    public Object getRequest() {
        try {
            JSONArray temp = new JSONArray();
            // A one-entry array holding only the value for "0". It is sent as dnddays when no day
            // schedule applies.
            temp.put(DecodeUtills.getBase64( "0"));
            JSONObject jsonObject = new JSONObject();
            String[] dndDays = null;
            // Empty or null flags default to "0", and empty days default to all seven; for
            // example, days "" becomes "1,2,3,4,5,6,7". The defaults are written back into the
            // fields, so they persist for later calls on this object.
            if(TextUtils.isEmpty(dndPermanent)){
                dndPermanent = "0";
            }
            if(TextUtils.isEmpty(dndType)){
                dndType = "0";
            }
            if(TextUtils.isEmpty(days)){
                days = "1,2,3,4,5,6,7";
            }
            jsonObject.put("pkAccount", DecodeUtills.getBase64( pkAccount));
            jsonObject.put("dndPermanent", DecodeUtills.getBase64(dndPermanent));
            jsonObject.put("dndType", DecodeUtills.getBase64(dndType));
            jsonObject.put("deviceId", DecodeUtills.getBase64(Utils.getToken()));
            JSONArray jArray = new JSONArray();
            // Each comma-separated day becomes its own array entry, so "2,4" gives two entries.
            // Spaces around the days are not trimmed.
            dndDays = days.split(",");
            for(int i=0;i<dndDays.length;i++){
                jArray.put(DecodeUtills.getBase64(dndDays[i]));
            }
            // Permanent mode, or non-permanent mode with type "0", sends the one-entry list and
            // zero times. If no branch matches, as with permanent "0" and type "2", dnddays and
            // both dates are left out.
            if(dndPermanent.equals("1")){
                jsonObject.put("dnddays", temp);
                jsonObject.put("startDate", DecodeUtills.getBase64("00:00:00.0000000"));
                jsonObject.put("endDate", DecodeUtills.getBase64("00:00:00.0000000"));
            } else if(dndPermanent.equals("0") && dndType.equals("0")){
                jsonObject.put("dnddays", temp);
                jsonObject.put("startDate", DecodeUtills.getBase64("00:00:00.0000000"));
                jsonObject.put("endDate", DecodeUtills.getBase64("00:00:00.0000000"));
            }
            // This check runs after the ones above, and JSONObject.put replaces an existing key.
            // So with permanent "1" and type "1", the scheduled days and the given start and end
            // times are what gets sent.
            if(dndType.equals("1")){
                jsonObject.put("dnddays", jArray);
                jsonObject.put("startDate", DecodeUtills.getBase64(startDate));
                jsonObject.put("endDate", DecodeUtills.getBase64(endDate));
            }
            Syso.print("---- Request >" + jsonObject);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }
    }

    @Override
    public void populateFromResponse(Object object) throws JSONException {
        Syso.print("---------- SetDndApiCall - response from server > " + object);
        if (object instanceof JSONObject) {
            baseModel = new Gson().fromJson(object.toString(), BaseModel.class);
        }
        // The local parse happens before the base class sees the response.
        super.populateFromResponse(object);
    }

    @Override
    public Object getResult() {
        return baseModel;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaDndActivate";
    }
}
