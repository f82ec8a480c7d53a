package com.welrolor.securedcomm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.model.ValueTypeModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.UploadContactsApiCall;
import com.welrolor.securedcomm.utility.FetchContacts;
import com.welrolor.securedcomm.utility.Syso;

import java.util.ArrayList;

/**
 * An {@link IntentService} that reads the phone's address book (one email or phone per contact)
 * and uploads it, off the main thread. Callers ask for READ_CONTACTS first.
 */
public class UploadContactIntentService extends IntentService {

    /**
     * Starts only while a user is logged in, like AddContactIntentService.
     */
    public static void startContactUpload(Context ctx) {
        if (UserPreference.getInstance(ctx).getPkAccount() > 0) {
            ctx.startService(new Intent(ctx, UploadContactIntentService.class));
        }
    }

    public UploadContactIntentService() {
        super("UploadContactIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // One page holding every contact; no chat list, so no address is left out.
        int contactCount = FetchContacts.getAllContactSize(this);
        ArrayList<ValueTypeModel> contacts = FetchContacts.readNumberAndEmail(this, null, contactCount, 0);
        Syso.print("---------- in onHandleIntent of upload contacts : " + contacts.size());
        if (!contacts.isEmpty()) {
            uploadContacts(contacts);
        }
    }

    private void uploadContacts(ArrayList<ValueTypeModel> contacts) {
        final UploadContactsApiCall uploadContactsApiCall = new UploadContactsApiCall(
                UserPreference.getInstance(this).getPkAccountString(), contacts);
        HttpRequestHandler.getInstance(this).executeRequest(uploadContactsApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                // The reply is only logged; nothing in the app reads it.
                if (e == null) {
                    ServerResponseList response = (ServerResponseList) uploadContactsApiCall.getResult();
                    Syso.print("---------- upload contacts onComplete " + response.getCode() + "," + response.getMessage());
                } else {
                    Syso.print("---------- upload contacts failed " + e.getMessage());
                }
            }
        }, false);
    }
}
