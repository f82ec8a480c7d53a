/*
 * Collects a contact identifier typed into the email field, checks it locally, then searches the
 * server's global contact directory with it and opens GlobalConnectActivity with any matches. The
 * Done button drives the path: hide the keyboard, validate, show the progress dialog, ping for
 * connectivity, and on success post the search request to the UI thread. The progress dialog is
 * dismissed either by a failed ping or when the search request completes. Results come back as
 * server status codes: one code with a non-empty list opens the next screen, and the other
 * outcomes show a toast or nothing.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.FavouritesContactList;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.AddFavContactApiCall;
import com.welrolor.securedcomm.network.apicall.GetSecuredContactsApiCall;
import com.welrolor.securedcomm.network.apicall.GlobalContactSearchApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

public class AddFavoriteActivity extends BaseActivity  {

    /**
     * mEtEmail holds the text that validate checks and that is sent as the search term.
     */
    private EditText mEtEmail, mEtName;

    /**
     * Builds the explicit intent callers use to open this screen; no extras are attached.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, AddFavoriteActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies the views that inItUi and setListener look up by id.
        setContentView(R.layout.activity_add_favourite);
    }

    @Override
    void inItUi() {
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtEmail = (EditText) findViewById(R.id.et_email);
        // The toolbar is optional in the layout; when present it becomes the action bar, so its
        // back icon arrives in onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
        ((TextView)findViewById(R.id.header_title)).setText(getString(R.string.add_fav_title));
    }

    @Override
    void setListener() {
        Button btnDone = (Button) findViewById(R.id.btn_done);
        if (btnDone != null) {
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden on every tap, whether or not validation then passes.
                    Utils.hideSoftKeyBoard(AddFavoriteActivity.this);
                    if (validate())
                        checkNetAndCallAddFavContactApi();
                }
            });
        }
    }

    @Override
    void setData() {

    }

    /**
     * Checks the email field in order and stops at the first failure, showing a toast for it:
     * empty text (focus also moves to the field), fewer than four characters, or text equal to the
     * stored "email" preference. For example, "abc" fails on length, while "abcd" passes that
     * check and goes on to the own-email comparison. Returns true only when all three checks pass.
     */
    private boolean validate() {
        if (isEmpty(mEtEmail)) {
            mEtEmail.requestFocus();
            AlertUtils.showToast(this, R.string.alert_empty_email_name_phone);
            return false;
        } else if (getText(mEtEmail).length() < 4) {
            AlertUtils.showToast(this, R.string.alert_min_four_character);
            return false;
        } else if (getText(mEtEmail).equals(UserPreference.getInstance(this).getStringField("email"))) {
            AlertUtils.showToast(this, R.string.alert_own_email);
            return false;
        }
        return true;
    }

    /**
     * Sends an add-favourite request with an empty first argument, the entered text and the user's
     * account key as a string. Code 2026 toasts the message, closes the screen and broadcasts
     * ACTION_REFRESH_CONTACT_LIST for any listening receivers; every other code toasts the server
     * message, or a generic fallback when it is empty.
     */
    private void callAddFavContactApi() {
        final AddFavContactApiCall addFavContactApiCall = new AddFavContactApiCall("", getText(mEtEmail), String.valueOf(UserPreference.getInstance(AddFavoriteActivity.this).getPkAccount()));
        HttpRequestHandler.getInstance(this).executeRequest(addFavContactApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception error) {
                // Dismissed first so the dialog is gone on every branch, success or error.
                dismissProgressDialog();
                if (error == null) {
                    BaseModel response = (BaseModel) addFavContactApiCall.getResult();
                    switch (response.getCode()) {
                        case 2031:
                            AlertUtils.showToast(AddFavoriteActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                        case 2026:
                            AlertUtils.showToast(AddFavoriteActivity.this, response.getMessage());
                            finish();
                            sendBroadcast(new Intent("ACTION_REFRESH_CONTACT_LIST"));
                            break;
                        default:
                            AlertUtils.showToast(AddFavoriteActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                    }
                } else {
                    AlertUtils.showToast(AddFavoriteActivity.this, R.string.alert_invalid_response);
                }
            }
        }, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The back icon hides the keyboard and closes the screen; the event is still
                // passed to super, whose result is returned.
                Utils.hideSoftKeyBoard(AddFavoriteActivity.this);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog goes up before the connectivity ping and stays through the search
     * request, until the search's completion listener or fail() dismisses it.
     */
    public void checkNetAndCallAddFavContactApi() {
        showProgressDialog();
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                // The success callback is moved onto the UI thread because the search reads the
                // EditText and shows a dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Search globally by the entered text; phone number and name are left empty
                        callGetGlobalContactApi(getText(mEtEmail),"","");
                    }
                });
            }

            @Override
            public void fail() {
                // On a failed ping only the dialog is dismissed; this callback shows no message
                // itself.
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the user's secured contacts for the given flag. Code 2023 casts the payload to
     * FavouritesContactList and opens GlobalConnectActivity with its users; any other code toasts
     * the server message or the generic fallback.
     */
    private void callGetFavouriteApi(boolean isGetAllFavouriteData) {
        showProgressDialog();
        final GetSecuredContactsApiCall getSecuredContactsApiCall = new GetSecuredContactsApiCall(String.valueOf(UserPreference.getInstance(getApplicationContext()).getPkAccount()), isGetAllFavouriteData);
        HttpRequestHandler.getInstance(this).executeRequest(getSecuredContactsApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception error) {
                dismissProgressDialog();
                if (error == null) {
                    ServerResponse response = (ServerResponse)getSecuredContactsApiCall.getResult();
                    switch (response.getCode()) {
                        case 2023:
                            final ArrayList<Contact> users = ((FavouritesContactList) response.getData()).getUserList();
                            startActivity(GlobalConnectActivity.getStartIntent(AddFavoriteActivity.this,users));
                            break;
                        case 2024:
                            AlertUtils.showToast(AddFavoriteActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                        default:
                            AlertUtils.showToast(AddFavoriteActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                    }
                } else {
                    // An IllegalArgumentException from building or showing the toast is printed
                    // and swallowed, so this branch never throws out of the callback.
                    try {
                        AlertUtils.showToast(AddFavoriteActivity.this, getString(R.string.alert_invalid_response));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false);
    }

    /**
     * Searches the global directory by email, contact number and name together with the user's
     * account key; this screen passes the entered text as the email and empty strings for the
     * other two.
     */
    private void callGetGlobalContactApi(String emailId, String contactnumber, String name) {
        showProgressDialog();
        final GlobalContactSearchApiCall globalContactSearchApiCall = new GlobalContactSearchApiCall(UserPreference.getInstance(getApplicationContext()).getPkAccountString(), emailId,contactnumber,name);
        HttpRequestHandler.getInstance(this).executeRequest(globalContactSearchApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception error) {
                dismissProgressDialog();
                if (error == null) {
                    ServerResponseList response = (ServerResponseList)globalContactSearchApiCall.getResult();
                    switch (response.getCode()) {
                        // On code 2065 a non-empty list opens GlobalConnectActivity; a null or
                        // empty list opens nothing and shows no toast, so the screen stays as it
                        // is.
                        case 2065:
                            final ArrayList<Contact> users = response.getData();
                            if (users != null && users.size()>0) {
                                startActivity(GlobalConnectActivity.getStartIntent(AddFavoriteActivity.this, users));
                            }
                            break;
                        default:
                            // Server message when non-empty, else the generic invalid-response
                            // text.
                            AlertUtils.showToast(AddFavoriteActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                    }
                } else {
                    try {
                        // Same swallowing of IllegalArgumentException as in callGetFavouriteApi,
                        // so the error branch never throws.
                        AlertUtils.showToast(AddFavoriteActivity.this, getString(R.string.alert_invalid_response));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false);
    }
}
