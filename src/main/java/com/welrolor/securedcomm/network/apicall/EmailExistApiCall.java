/*
 * Asks the server whether an email address is already registered. The address goes out under
 * emailId after DecodeUtills.getBase64, the built request and the raw response are both printed
 * through Syso, and a JSONObject reply is read as BaseModel. The Context passed in is stored.
 */
package com.welrolor.securedcomm.network.apicall;

import android.content.Context;

import com.google.gson.Gson;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.utility.DecodeUtills;
import com.welrolor.securedcomm.utility.Syso;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailExistApiCall extends BaseApiCall {
    private BaseModel baseModel;
    private String email;
    private Context context;

    public EmailExistApiCall(Context context, String email) {
        this.context = context;
        this.email = email;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("emailId", DecodeUtills.getBase64(this.email));
            // Prints the whole request object, including the converted email value.
            Syso.print("---- Request >" + object);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the base class request is returned instead.
        return super.getRequest();
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        // Logs before the type check, so non-JSON responses are printed as well.
        Syso.print("---------- EmailExistApiCall - response from server > " + responseObject);
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            this.baseModel = gson.fromJson(responseObject.toString(), BaseModel.class);
        }
        super.populateFromResponse(responseObject);
    }

    @Override
    public Object getResult() {
        return this.baseModel;
    }

    @Override
    protected String getRequestUrl() {
        return "api/v5/UserRegistration/iaEmailExists";
    }
}
