/*
 * Removes an account from a group or deletes the group, depending on a flag fixed at construction.
 * The request body is the same in both cases: the account id and the group id, each passed through
 * DecodeUtills.getBase64. Only getRequestUrl changes with the flag. The reply is parsed into a
 * ServerResponse of Group before the base class sees it, and getResult returns it.
 */
package com.welrolor.securedcomm.network.apicall;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.utility.DecodeUtills;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveGroupApiCall extends BaseApiCall {
    private ServerResponse serverResponse;
    private String pkAccount, groupPkAccount;
    /**
     * This field is package-private and read only by getRequestUrl, so changing it after
     * construction switches the endpoint used for the next request.
     */
    boolean isDeleteGroup = false;

    public LeaveGroupApiCall(String pkAccount, String groupPkAccount, boolean isDeleteGroup) {
        this.pkAccount = pkAccount;
        this.groupPkAccount = groupPkAccount;
        this.isDeleteGroup = isDeleteGroup;
    }

    @Override
    public Object getRequest() {
        try {
            JSONObject object = new JSONObject();
            object.put("pkAccount", DecodeUtills.getBase64(pkAccount));
            object.put("groupPkAccount", DecodeUtills.getBase64(groupPkAccount));
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return super.getRequest();
        }

    }

    @Override
    protected String getRequestUrl() {
        // true selects the delete endpoint and false selects the leave endpoint; the body does not
        // change.
        if (isDeleteGroup) {
            return "api/v5/Profile/iaDeleteGroup";
        } else {
            return "api/v5/Profile/iaLeaveGroup";
        }
    }

    @Override
    public void populateFromResponse(Object jsonResponse) throws JSONException {
        if (jsonResponse instanceof JSONObject) {
            // The TypeToken keeps Group as the type argument so Gson can build a Group for the
            // payload.
            Type listType = new TypeToken<ServerResponse<Group>>() {
            }.getType();
            serverResponse = new Gson().fromJson(jsonResponse.toString(), listType);
        }
        super.populateFromResponse(jsonResponse);
    }


    @Override
    public Object getResult() {
        return serverResponse;
    }
}
