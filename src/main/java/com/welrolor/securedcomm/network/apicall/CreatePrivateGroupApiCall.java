/*
 * Builds the request that creates or changes a private group and reads the reply as a
 * ServerResponse of Contact. The group's fields and the admin account go out as top-level keys,
 * each passed through DecodeUtills.getBase64. The member list becomes an array of one-key objects.
 * populateFromResponse parses first and hands the response to the base class afterwards.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.ValueTypeModel;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePrivateGroupApiCall extends BaseApiCall {
    private String groupPKAccount;
    private String groupName;
    private String gAgencyId;
    private String pkAccount;
    private String isRemove;

    /**
     * Each entry carries a type and a value; only entries whose type is exactly "pkAccount" reach
     * the request.
     */
    ArrayList<ValueTypeModel> listOFPKAccount;

    private ServerResponse serverResponse;

    public CreatePrivateGroupApiCall(String groupPKAccount, String groupName,
                                     String gAgencyId, String pkAccount,
                                     ArrayList<ValueTypeModel> listOFPKAccount, String isRemove) {

        this.groupPKAccount = groupPKAccount;
        this.groupName = groupName;
        this.gAgencyId = gAgencyId;
        this.pkAccount = pkAccount;
        this.listOFPKAccount = listOFPKAccount;
        this.isRemove = isRemove;

    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("gAccountId", DecodeUtills.getBase64(groupPKAccount));
            object.put("gName", DecodeUtills.getBase64(groupName));
            object.put("gAgencyId", DecodeUtills.getBase64(gAgencyId));
            object.put("adminPkAccount", DecodeUtills.getBase64(pkAccount));
            // isRemove is passed as the string the caller supplied; this class does not check its
            // value.
            object.put("isRemove", DecodeUtills.getBase64(isRemove));

            JSONArray jsonArray1 = new JSONArray();
            for (ValueTypeModel selectJoinModel : listOFPKAccount) {
                JSONObject jsonObject2 = new JSONObject();
                // Entries of any other type are dropped, so a list of two pkAccount entries and
                // one other entry yields a two-element pkAccounts array, each element shaped as
                // {"pkAccount": converted value}.
                if (selectJoinModel.getType().equals("pkAccount")) {
                    jsonObject2.put("pkAccount", DecodeUtills.getBase64(selectJoinModel.getValue()));
                    jsonArray1.put(jsonObject2);
                }
            }

            // An empty or fully filtered list still sends pkAccounts, as an empty array.
            object.put("pkAccounts", jsonArray1);

            return object;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the base class getRequest result is returned instead.
        return super.getRequest();
    }

    @Override
    public void populateFromResponse(Object responseObject) throws JSONException {
        if (responseObject instanceof JSONObject) {
            Gson gson = new Gson();
            final Type type = new TypeToken<ServerResponse<Contact>>() {
            }.getType();
            // The TypeToken keeps Contact as the payload type so Gson builds typed data.
            this.serverResponse = gson.fromJson(responseObject.toString(), type);
        }
        super.populateFromResponse(responseObject);
    }


    @Override
    public Object getResult() {
        return serverResponse;
    }


    @Override
    protected String getRequestUrl() {
        return "api/v5/Profile/iaCreatePrivateGroup";
    }
}
