/*
 * Asks the server, off the main thread, to add an account as a favourite contact of the stored
 * user. startAddContact queues an intent with the target account id. onHandleIntent reads that id
 * back, defaulting to 0, and addContact builds the request from the target id, an empty second
 * argument and the user's own stored id. Only when the request completes without an exception and
 * the reply code is 2026 does it broadcast ACTION_REFRESH_CONTACT_LIST.
 */
package com.welrolor.securedcomm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.AddFavContactApiCall;
import com.welrolor.securedcomm.utility.Syso;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class AddContactIntentService extends IntentService {

    /**
     * Nothing is queued when the stored account id is zero or negative. The pkAccount argument
     * itself is not checked.
     */
    public static void startAddContact(Context ctx ,int pkAccount) {

        if (UserPreference.getInstance(ctx).getPkAccount() > 0) {
        Intent intent = new Intent(ctx, AddContactIntentService.class);
        intent.putExtra("pkAccount", pkAccount);
        ctx.startService(intent);
    }
        }


    public AddContactIntentService() {
        // The string only names the IntentService worker thread.
        super("New IntentService");
    }

    public AddContactIntentService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        int pkAccount  = intent.getIntExtra("pkAccount" , 0);
        Syso.print("---------- in onHandleIntent of add contact : "+pkAccount);
        addContact(pkAccount);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    private void addContact(int pkAccount) {
        final AddFavContactApiCall addFavContactApiCall = new AddFavContactApiCall(String.valueOf(pkAccount), "", String.valueOf(
            UserPreference.getInstance(AddContactIntentService.this).getPkAccount()));
        HttpRequestHandler.getInstance(this).executeRequest(addFavContactApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                Syso.print("---------- in onComplete ");
                // A non-null exception ends the callback with nothing done, so a failed request is
                // neither retried nor reported.
                if (e == null) {
                    // The result is cast to BaseModel, and only its code and message are read.
                    BaseModel dataModel = (BaseModel) addFavContactApiCall.getResult();
                    Syso.print("---------- in onComplete " + dataModel.getCode()+","+dataModel.getMessage());
                    // Ask the contact list to reload when the server reports this code
                    if (dataModel.getCode() == 2026) {
                       // The intent has only an action string and no target class, so any receiver
                       // registered for this action can react.
                       sendBroadcast(new Intent("ACTION_REFRESH_CONTACT_LIST"));
                    }

                }
            }
        }, false);
    }
}
