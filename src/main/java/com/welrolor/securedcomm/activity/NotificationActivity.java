/*
 * Shows the signed-in account's pending contact requests and lets the user accept or reject each
 * one. On start, setData binds an adapter to the shared listUsersModel and fetches the pending
 * requests once a connectivity check passes. A reply with code 2065 replaces the list contents.
 * Accept or reject clicks come back from the adapter through NotificationListener, pass through a
 * confirmation dialog, and then post a status to the server. Depending on the reply code, the
 * contact may be removed from the same list and refresh broadcasts sent. Leaving the screen always
 * opens HomeActivity on its contacts page.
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
import com.welrolor.securedcomm.adapter.NotificationAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.NotificationListener;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.AcceptRejectContactRequestApiCall;
import com.welrolor.securedcomm.network.apicall.GetPendingContactRequestApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity implements View.OnClickListener, NotificationListener {


    private RecyclerView recyclerView;

    private Toolbar toolbar;
    private TextView mTvNoDataFound;
    private NotificationAdapter notificationAdapter;
    /**
     * The same list instance is handed to NotificationAdapter, so every change is made in place on
     * it and followed by notifyDataSetChanged; replacing the reference would detach the adapter.
     */
    private List<Contact> listUsersModel = new ArrayList<>();


    /**
     * Carries no extras, because everything the screen shows is fetched from the server for the
     * stored account.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }

    @Override
    void inItUi() {
        mTvNoDataFound = (TextView) findViewById(R.id.tv_no_data_found);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_all_users_list);
        toolbar = (Toolbar) findViewById(R.id.toolbarNotification);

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
    void setData() {
        // The adapter must exist before the fetch, because showNotificationRows only notifies it
        // when it is non-null.
        setAdapter();
        checkNetAndCallGetNotificationApi();
    }

    private void setAdapter() {

        notificationAdapter = new NotificationAdapter(listUsersModel,this);
        LinearLayoutManager layoutManagerVertical = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManagerVertical);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(notificationAdapter);

        // At this point the list is normally still empty, so the no-data label stays visible until
        // the fetch result arrives.
        if (listUsersModel.size() > 0) {
            mTvNoDataFound.setVisibility(View.GONE);

        } else {
            mTvNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so the toolbar shows no menu items,
        // only the navigation icon.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar's back icon goes through onBackPressed, so it also launches HomeActivity
            // rather than just finishing.
            case android.R.id.home:
                Utils.hideSoftKeyBoard(this);
                onBackPressed();
                break;

            default:

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                break;
        }
    }



    /**
     * Clears the list before refilling it, so a null result leaves the screen empty with the
     * no-data label shown rather than showing stale rows.
     */
    private void showNotificationRows(ArrayList<Contact> notificationLists) {
        listUsersModel.clear();

        if(notificationLists != null) {
            mTvNoDataFound.setVisibility(notificationLists.size() > 0 ? View.GONE : View.VISIBLE);
            listUsersModel.addAll(notificationLists);
        }else{
            mTvNoDataFound.setVisibility(View.VISIBLE);
        }

        if(notificationAdapter != null) {
            notificationAdapter.notifyDataSetChanged();
        }
    }



    public void checkNetAndCallGetNotificationApi() {

        // The dialog is dismissed in the fail branch or, on success, in the request's completion
        // callback.
        showProgressDialog();

        // Both outcomes hop back to the UI thread before touching the request or the progress
        // dialog.
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getPendingContactsApi();
                    }
                });
            }

            @Override
            public void fail() {
                // A failed ping only dismisses the progress dialog; no message is shown and the
                // list keeps its current contents.
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The status string is passed straight through to callAcceptAndRejectApi when the user
     * confirms. Cancel only dismisses, leaving the row in place.
     */
    private void showAcceptRejectDialog(Contact contact, String replaceString, String contactStatus) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(replaceString)
                .setCancelable(true).setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {

                dialog.dismiss();

                // A synchronous connectivity check, unlike the ping used for the initial load;
                // when it returns false the confirmation does nothing further.
                if(checkInternet()) {
                    callAcceptAndRejectApi(contact, contactStatus);
                }
            }
        }).setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.create().show();

    }

    @Override
    public void onAcceptClick(Contact contacts) {

        // Accept sends status "1" to the server; the message comes from a string resource.
        showAcceptRejectDialog(contacts, getString(R.string.accept_message), "1");
    }

    @Override
    public void onRejectClick(Contact contacts) {
        // Reject sends status "0", using the same dialog path as accept.
        showAcceptRejectDialog(contacts, getString(R.string.reject_message), "0");
    }

    /**
     * Posts the decision for one contact, using the stored account's primary key as a string plus
     * the contact's primary-key string. It then updates the list according to the reply code.
     */
    private void callAcceptAndRejectApi(Contact contact, String contactOperation) {

        showProgressDialog();


        final AcceptRejectContactRequestApiCall acceptRejectContactRequestApiCall = new AcceptRejectContactRequestApiCall( String.valueOf(UserPreference.getInstance(NotificationActivity.this).getPkAccount()), contact.getPkAccountString(), contactOperation);
        HttpRequestHandler.getInstance(this).executeRequest(acceptRejectContactRequestApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                // Dismissed first, so the progress dialog closes on success and on failure alike.
                dismissProgressDialog();

                Syso.print("---------- in onComplete ");

                if (e == null) {
                    // The result is cast to BaseModel here, while the fetch casts to
                    // ServerResponseList; each call's result type has to match its cast.
                    BaseModel response = (BaseModel) acceptRejectContactRequestApiCall.getResult();
                    Syso.print("---------- in onComplete " + response.getCode() + "," + response.getMessage());
                    switch (response.getCode()) {
                        // With this code the contact is removed, and both the notification count
                        // and the contact list broadcasts are sent.
                        case 2067:
                            if (listUsersModel != null) {
                                // List.remove(Object) matches by Contact.equals. If no element
                                // matches, the list is unchanged but the toast and broadcasts
                                // still happen.
                                listUsersModel.remove(contact);
                            }
                            if (notificationAdapter != null) {
                                notificationAdapter.notifyDataSetChanged();
                            }
                            AlertUtils.showToast(NotificationActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            sendBroadcast(new Intent("ACTION_NOTIFICATION_COUNT"));
                            sendBroadcast(new Intent("ACTION_REFRESH_CONTACT_LIST"));
                            break;
                        // Codes 2068 and 2069 remove the row and broadcast only the notification
                        // count, not a contact list refresh.
                        case 2068:
                            if (listUsersModel != null) {
                                listUsersModel.remove(contact);
                            }
                            if (notificationAdapter != null) {
                                notificationAdapter.notifyDataSetChanged();
                            }
                            AlertUtils.showToast(NotificationActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            sendBroadcast(new Intent("ACTION_NOTIFICATION_COUNT"));
                            break;
                        case 2069:
                            if (listUsersModel != null) {
                                listUsersModel.remove(contact);
                            }
                            if (notificationAdapter != null) {
                                notificationAdapter.notifyDataSetChanged();
                            }
                            AlertUtils.showToast(NotificationActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                            sendBroadcast(new Intent("ACTION_NOTIFICATION_COUNT"));
                            break;

                        default:
                            // Any other code leaves the row in place and shows the server message,
                            // or the generic invalid-response text when the message is empty.
                            AlertUtils.showToast(NotificationActivity.this, !TextUtils.isEmpty(response.getMessage()) ? response.getMessage() : getString(R.string.alert_invalid_response));
                    }
                    // Recomputed after every successful reply, so removing the last row brings
                    // back the no-data label.
                    mTvNoDataFound.setVisibility(listUsersModel.size() > 0 ? View.GONE : View.VISIBLE);
                }else{
                    AlertUtils.showToast(NotificationActivity.this, getString(R.string.alert_invalid_response));
                }
            }
        }, false);

    }

    /**
     * Called only from the ping success path, which already showed the progress dialog; this
     * method does not show it again.
     */
    private void getPendingContactsApi() {

        final GetPendingContactRequestApiCall getPendingContactRequestApiCall = new GetPendingContactRequestApiCall( String.valueOf(UserPreference.getInstance(NotificationActivity.this).getPkAccount()));
        HttpRequestHandler.getInstance(NotificationActivity.this).executeRequest(getPendingContactRequestApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception e) {
                dismissProgressDialog();

                Syso.print("---------- in onComplete ");

                if (e == null) {
                    ServerResponseList serverResponseList = (ServerResponseList) getPendingContactRequestApiCall.getResult();
                    Syso.print("---------- in onComplete " + serverResponseList.getCode()+","+ serverResponseList.getMessage());
                    switch (serverResponseList.getCode()) {
                        // Only this code loads rows and refreshes the notification count; any
                        // other code keeps the current list and shows a toast.
                        case 2065:
                            ArrayList<Contact> notificationList = serverResponseList.getData();
                            showNotificationRows(notificationList);

                            sendBroadcast(new Intent("ACTION_NOTIFICATION_COUNT"));

                            break;
                        default:
                            AlertUtils.showToast(NotificationActivity.this, !TextUtils.isEmpty(serverResponseList.getMessage()) ? serverResponseList.getMessage() : getString(R.string.alert_invalid_response));
                            break;
                    }
                }else{
                    AlertUtils.showToast(NotificationActivity.this, getString(R.string.alert_invalid_response));
                }
            }
        }, false);

    }

    @Override
    public void onBackPressed() {
        // The "page" extra is set to "contacts" before launch. super.onBackPressed then finishes
        // this activity, so HomeActivity replaces it.
        Intent intent = HomeActivity.getStartIntent(this,null);

        intent.putExtra("page", "contacts");
        startActivity(intent);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
