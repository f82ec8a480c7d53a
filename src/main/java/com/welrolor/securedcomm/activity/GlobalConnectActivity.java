/*
 * Shows account search results handed in by the caller and acts on each row according to its
 * request status. The list arrives as the "list" extra from getStartIntent and is bound in setData
 * through setAdapter. Tapping a row opens a personal chat, reports a pending request, or sends a
 * contact request after a connectivity ping. Accept and reject taps go through a confirmation
 * dialog and then a request call. Every request runs through HttpRequestHandler; its callback
 * dismisses the progress dialog, branches on the returned code, and on some codes removes the row
 * or broadcasts ACTION_REFRESH_CONTACT_LIST.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.GlobalUserAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.ContactSelected;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.AcceptRejectContactRequestApiCall;
import com.welrolor.securedcomm.network.apicall.GlobalContactSearchApiCall;
import com.welrolor.securedcomm.network.apicall.SendContactRequestApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ContactSelected for row, accept and reject taps, and is passed into
 * GlobalUserAdapter.
 */
public class GlobalConnectActivity extends BaseActivity implements View.OnClickListener, ContactSelected {
    RecyclerView recyclerView;
    /**
     * Rows shown by the adapter. setData replaces the list with the intent's; later remove or
     * addAll calls change it, each followed by notifyDataSetChanged.
     */
    List<Contact> listUsersModel = new ArrayList<>();
    Toolbar toolbar;
    GlobalUserAdapter globalUserAdapter;
    private TextView mTvNoDataFound;

    public static Intent getStartIntent(Context context, ArrayList<Contact> arrayList) {
        Intent intent = new Intent(context, GlobalConnectActivity.class);
        // The list goes in under "list", the key setData checks with hasExtra before reading it
        // back with getParcelableArrayListExtra.
        intent.putExtra("list", arrayList);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; view lookup, data and listeners live in the inItUi, setData and
        // setListener overrides.
        setContentView(R.layout.activity_global_connect_list);
    }

    @Override
    void inItUi() {
        mTvNoDataFound = findViewById(R.id.tv_no_data_found);
        recyclerView = findViewById(R.id.recycler_all_users_list);
    }

    @Override
    void setData() {
        // Without the extra, the empty list from the field initializer stays, and setAdapter shows
        // the no-data label.
        if (getIntent().hasExtra("list")) {
            listUsersModel = getIntent().getParcelableArrayListExtra("list");
        }
        // setAdapter uses recyclerView and mTvNoDataFound from inItUi, so inItUi must have run
        // before this.
        setAdapter();
        toolbar = findViewById(R.id.toolbarGlobalConnect);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    @Override
    void setListener() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with nothing inflated, so the toolbar shows no menu actions.
        return true;
    }

    public void setAdapter() {
        globalUserAdapter = new GlobalUserAdapter(listUsersModel, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(globalUserAdapter);
        // The empty-state label is decided here from the starting size only.
        if (listUsersModel.size() > 0)
            mTvNoDataFound.setVisibility(View.GONE);
        else
            mTvNoDataFound.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item hides the keyboard and closes the screen. Every item returns true, marking
        // it handled without calling super.
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyBoard(this);
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Sends a request from the signed-in account (the UserPreference pkAccount) to
     * receiverAccount. checkNetAndCallCreatePrivateGroup opened the progress dialog, so the
     * callback dismisses it first.
     */
    private void callAddContactApi(final String receiverAccount) {

        final SendContactRequestApiCall sendContactRequestApiCall =
                new SendContactRequestApiCall(UserPreference.getInstance(this).getPkAccountString(), receiverAccount);
        HttpRequestHandler.getInstance(this).executeRequest(sendContactRequestApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception Ex) {
                dismissProgressDialog();
                if (Ex == null) {
                    BaseModel model = (BaseModel) sendContactRequestApiCall.getResult();
                    switch (model.getCode()) {
                        // Code 2066 is the only success path here: it toasts the server message,
                        // closes the screen, then broadcasts.
                        case 2066:
                            AlertUtils.showToast(GlobalConnectActivity.this, model.getMessage());
                            finish();
                            // refresh the contact list
                            GlobalConnectActivity.this.sendBroadcast(new Intent("ACTION_REFRESH_CONTACT_LIST"));
                            break;
                        // Any other code shows the server message, or the invalid-response text
                        // when that message is empty.
                        default:
                            AlertUtils.showToast(GlobalConnectActivity.this,
                                    TextUtils.isEmpty(model.getMessage()) ?
                                            getString(R.string.alert_invalid_response) : model.getMessage());
                            break;

                    }
                } else {
                    AlertUtils.showToast(GlobalConnectActivity.this, R.string.alert_invalid_response);
                }
            }
        }, false);
    }

    /**
     * Shows progress and pings connectivity. On success it runs callAddContactApi on the UI
     * thread, since that path shows toasts and dismisses the dialog; a failed ping only dismisses
     * the dialog.
     */
    public void checkNetAndCallCreatePrivateGroup(final String selectedPkAccount) {
        showProgressDialog();
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        callAddContactApi(selectedPkAccount);
                    }
                });

            }

            @Override
            public void fail() {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onSendRequestClick(Contact model) {
    }

    @Override
    public void onAcceptClick(Contact model) {
        // Accept and reject share one dialog; the flag travels to the request call as the string
        // "1" for accept or "0" for reject.
        showAcceptRejectDialog(model, "Do you want to Accept the Request", "1");
    }

    @Override
    public void onRejectClick(Contact model) {
        showAcceptRejectDialog(model, "Do you want to Reject the Request", "0");
    }

    @Override
    public void onRowClick(Contact contact) {
        // The status decides the tap. 1 opens MessageActivity as a personal chat with the Contact
        // in EXTRA_USER_DATA, 2 only toasts that a request was already sent, and -1 sends a new
        // request; any other value does nothing.
        switch (contact.getRequestStatus()) {
            case 1:
                Bundle args = new Bundle();
                args.putString("CHAT_TYPE", "CHAT_PERSONAL");
                args.putParcelable("EXTRA_USER_DATA", contact);
                startActivity(MessageActivity.getStartIntent(GlobalConnectActivity.this, args));
                break;
            case 2:
                AlertUtils.showToast(GlobalConnectActivity.this, "Request Already sent");
                break;
            case -1:
                checkNetAndCallCreatePrivateGroup(contact.getPkAccountString());
                break;
        }
    }


    /**
     * Runs a paged search (start index, limit, text) for the signed-in account. Code 2065 appends
     * the results to the current rows rather than replacing them, so each page adds on.
     */
    private void callGetFavouriteApi(String startIndex, String limitCount, String searchString) {
        showProgressDialog();
        final GlobalContactSearchApiCall globalContactSearchApiCall = new GlobalContactSearchApiCall(UserPreference.getInstance(getApplicationContext()).getPkAccountString(),
                startIndex, limitCount, searchString);

        HttpRequestHandler.getInstance(this).executeRequest(globalContactSearchApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception Ex) {
                dismissProgressDialog();
                if (Ex == null) {
                    ServerResponseList serverResponse = (ServerResponseList) globalContactSearchApiCall.getResult();
                    switch (serverResponse.getCode()) {
                        case 2065:
                            ArrayList<Contact> arrGlobalUsersListModel = serverResponse.getData();
                            // Null or empty data counts as no result and leaves the list
                            // unchanged.
                            if (arrGlobalUsersListModel != null && arrGlobalUsersListModel.size() > 0) {
                                listUsersModel.addAll(arrGlobalUsersListModel);
                                globalUserAdapter.notifyDataSetChanged();
                            } else {
                                AlertUtils.showToast(GlobalConnectActivity.this, "No result found");
                            }
                            break;
                        default:
                            AlertUtils.showToast(GlobalConnectActivity.this,
                                    TextUtils.isEmpty(serverResponse.getMessage()) ?
                                            getString(R.string.alert_invalid_response) : serverResponse.getMessage());
                            break;
                    }
                } else {
                    // An IllegalArgumentException raised while showing the toast is caught and
                    // printed instead of escaping the callback.
                    try {
                        AlertUtils.showToast(GlobalConnectActivity.this, getString(R.string.alert_invalid_response));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, false);
    }

    /**
     * Yes dismisses the dialog, runs the synchronous checkInternet and calls the API only if that
     * returns true. Cancel, or back since the dialog is cancelable, just closes it.
     */
    private void showAcceptRejectDialog(final Contact contact, String msg, final String isAccept) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg)
                .setCancelable(true).setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (checkInternet())
                    callAcceptAndRejectApi(contact, isAccept);
            }
        }).setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }


    /**
     * Sends the decision for contact on behalf of the signed-in account, whose pkAccount is turned
     * into a string with String.valueOf.
     */
    private void callAcceptAndRejectApi(final Contact contact, String isAccept) {
        showProgressDialog();
        final AcceptRejectContactRequestApiCall acceptRejectContactRequestApiCall =
                new AcceptRejectContactRequestApiCall(String.valueOf(UserPreference.getInstance(this).getPkAccount()), contact.getPkAccountString(), isAccept);
        HttpRequestHandler.getInstance(this).executeRequest(acceptRejectContactRequestApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception Ex) {
                dismissProgressDialog();
                Syso.print("---------- in onComplete ");
                if (Ex == null) {
                    BaseModel model = (BaseModel) acceptRejectContactRequestApiCall.getResult();
                    Syso.print("---------- in onComplete " + model.getCode() + "," + model.getMessage());
                    switch (model.getCode()) {
                        // Codes 2067, 2068 and 2069 all remove the row, refresh the adapter and
                        // toast; only 2067 also broadcasts ACTION_REFRESH_CONTACT_LIST.
                        case 2067:
                            // List.remove matches by equals, so the row goes only if the list
                            // holds an element equal to contact.
                            if (listUsersModel != null)
                                listUsersModel.remove(contact);
                            if (globalUserAdapter != null)
                                globalUserAdapter.notifyDataSetChanged();
                            AlertUtils.showToast(GlobalConnectActivity.this, TextUtils.isEmpty(model.getMessage()) ?
                                    getString(R.string.alert_invalid_response) : model.getMessage());
                            GlobalConnectActivity.this.sendBroadcast(new Intent("ACTION_REFRESH_CONTACT_LIST"));
                            break;
                        case 2068:
                            if (listUsersModel != null)
                                listUsersModel.remove(contact);
                            if (globalUserAdapter != null)
                                globalUserAdapter.notifyDataSetChanged();
                            AlertUtils.showToast(GlobalConnectActivity.this, TextUtils.isEmpty(model.getMessage()) ?
                                    getString(R.string.alert_invalid_response) : model.getMessage());
                            break;
                        case 2069:
                            if (listUsersModel != null)
                                listUsersModel.remove(contact);
                            if (globalUserAdapter != null)
                                globalUserAdapter.notifyDataSetChanged();
                            AlertUtils.showToast(GlobalConnectActivity.this, TextUtils.isEmpty(model.getMessage()) ?
                                    getString(R.string.alert_invalid_response) : model.getMessage());
                            break;
                        // Other codes leave the list as it is and only toast.
                        default:
                            AlertUtils.showToast(GlobalConnectActivity.this, TextUtils.isEmpty(model.getMessage()) ?
                                    getString(R.string.alert_invalid_response) : model.getMessage());
                    }

                } else {
                    // A failed request shows the generic invalid-response text.
                    AlertUtils.showToast(GlobalConnectActivity.this, getString(R.string.alert_invalid_response));
                }
            }
        }, false);
    }

}
