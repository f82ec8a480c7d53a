/*
 * Shows a sectioned list of recent contacts, groups and secured contacts so the user can pick one
 * recipient for messages handed in through the start intent. onCreate reads the messages and ids,
 * then GetContactsFromDb queries the local DB off the UI thread and refills the list that
 * ForwardAdapter already holds, so setAdapter must have run before that task finishes. A tapped
 * row goes through onItemClick and showForwardAlert to forwardMessageApiCall, and MessageActivity
 * opens at once. When the forward succeeds, callGetMessageApi fetches recent messages and
 * saveLocal stores them on a worker thread. The menu's search button toggles a search bar whose
 * Done button reruns the DB query with the typed text.
 */
package com.welrolor.securedcomm.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.ForwardAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.APIException;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.ForwardMessageApiCall;
import com.welrolor.securedcomm.network.apicall.GetRecentMessageApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.MyTextView;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

/**
 * Receives row taps from ForwardAdapter through onItemClick, which starts the confirm-and-forward
 * path.
 */
public class MessageForwardActivity extends BaseActivity implements ForwardAdapter.OnItemClickListener {

    /**
     * Intent extra keys shared by getStartIntent and onCreate, so both sides must use these
     * constants.
     */
    private static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    private static final String EXTRA_MESSAGE_DATA = "EXTRA_MESSAGE_DATA";
    private MyTextView toolbarTitle;
    private RecyclerView rv_forward;
    /**
     * The three header rows are created once and reused by every query run; doInBackground resets
     * their title and header flag each time.
     */
    private Contact recent_contact=new Contact();
    private Contact group_contact=new Contact();
    private Contact secured_contact=new Contact();

    /**
     * The same list object is given to ForwardAdapter in setAdapter, so it must be refilled in
     * place; assigning a new list here would leave the adapter showing stale rows.
     */
    private ArrayList<Contact> list = new ArrayList<>();
    private ForwardAdapter forwardAdapter;

    /**
     * Set from the intent in onCreate; null when the caller passed no message data.
     */
    private ArrayList<Message> messages_to_forward;
    private ArrayList<String> message_ids;
    private boolean isSearchShowing = false;
    private Button btnSearch;
    private EditText mSearchView;
    private LinearLayout mSearchLayout;
    private String lastSearchText = "";
    /**
     * Reused on every tap and always holds exactly the one tapped contact, because
     * showForwardAlert reads only index 0.
     */
    private ArrayList<Contact> contactList = new ArrayList<>();

    /**
     * Refreshed from preferences at the start of each query run, so a changed setting takes effect
     * on the next search.
     */
    private int disablePrivateGroup = 0;

    /**
     * message_data is added only when non-null, so onCreate then reads null for it; message_ids is
     * always added, even when null.
     */
    public static Intent getStartIntent(Context context, ArrayList<Message> message_data, ArrayList<String> message_ids) {
        Intent intent = new Intent(context, MessageForwardActivity.class);
        if (message_data != null) {
            intent.putExtra(EXTRA_MESSAGE_DATA, message_data);
        }
        intent.putExtra(EXTRA_MESSAGE_ID, message_ids);
        return intent;
    }

    @Override
    void inItUi() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        if (toolbar != null) {
            toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        }


        rv_forward = (RecyclerView) findViewById(R.id.rv_forward);
        mSearchLayout = findViewById(R.id.search_layout);

        mSearchView = findViewById(R.id.search_view);
        btnSearch = findViewById(R.id.btn_done);

        // Asks for storage access only on API 23 and above, and only when it is not already
        // granted; 2002 is the request code the result callback receives.
        checkExternalStoragePermission();
    }

    @Override
    void setListener() {
        // The keyboard is hidden first, then the trimmed text is searched, so a blank entry of
        // spaces becomes an empty search that lists everything.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hidKeyBoard(MessageForwardActivity.this);
                search(mSearchView.getText().toString().trim());
            }
        });
    }

    @Override
    void setData() {
        setAdapter();

    }

    /**
     * Binds the adapter to the shared list field rather than a copy; GetContactsFromDb relies on
     * this when it calls notifyDataSetChanged.
     */
    public void setAdapter() {
        forwardAdapter = new ForwardAdapter(this, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_forward.setLayoutManager(linearLayoutManager);
        rv_forward.setAdapter(forwardAdapter);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        // Unchecked casts of the serialized extras; either value is null when its extra was not
        // put.
        messages_to_forward = (ArrayList<Message>) getIntent().getSerializableExtra(EXTRA_MESSAGE_DATA);
        message_ids = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_MESSAGE_ID);
        // Empty search text loads every row in all three sections for the first display.
        new GetContactsFromDb(false, "", 0).execute();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the home menu: only the first item is shown, as the search toggle, and the second
        // is hidden.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        if (menu != null) {
            menu.findItem(R.id.menu_first).setIcon(R.drawable.favorites_list_search);
            menu.findItem(R.id.menu_second).setIcon(R.drawable.recent_ic);
            menu.findItem(R.id.menu_first).setVisible(true);
            menu.findItem(R.id.menu_second).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_first) {
            // The bar is shown or hidden for the new state before the flag flips, so the flag
            // always matches the bar's visibility afterwards.
            showHideSearchBar(!isSearchShowing);
            isSearchShowing = !isSearchShowing;
        }
        return super.onOptionsItemSelected(item);
    }


    public void showHideSearchBar(boolean isShow) {
        mSearchLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The text is cleared on both show and hide. Hiding does not rerun the query, so the list
        // keeps the last search result until search runs again.
        mSearchView.setText("");
        if (!isShow) {
            Utils.hidKeyBoard(this);
        } else {
            mSearchView.requestFocus();
        }
    }


    private void checkExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2002);
            }
        }
    }

    /**
     * Returns true only for the exact string "Y"; any other value means not blocked, and a null
     * status would throw.
     */
    private boolean checkBlockStatus(Contact contact) {
        if (contact.getIsBlocked().equals("Y")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the first contact in the list is used. Internet is checked before the dialog is shown
     * and again on confirm, because the connection may drop while the dialog is open.
     */
    private void showForwardAlert(final ArrayList<Contact> contact) {

        final Bundle bundle = new Bundle();
        if (checkInternet()) {
            String message = "Forward to " + contact.get(0).getName();
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.tv_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            if (checkInternet()) {
                                ArrayList<String> accountid = new ArrayList<String>();
                                accountid.add(contact.get(0).getPkAccountString());
                                // The forward request is started and MessageActivity opens right
                                // away without waiting for the result; a failure only shows a
                                // toast later.
                                forwardMessageApiCall(messages_to_forward,message_ids,accountid);

                                bundle.putParcelable("EXTRA_USER_DATA", contact.get(0));
                                // This bundle key is read by MessageActivity; it only shares the
                                // text of this class's own extra key.
                                bundle.putSerializable("EXTRA_MESSAGE_DATA", messages_to_forward);
                                startActivity(MessageActivity.getStartIntent(getApplicationContext(), bundle));
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.tv_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();
        }

    }


    private void forwardMessageApiCall(ArrayList<Message> messages_to_forward, ArrayList<String> message_ids, ArrayList<String> accountid) {
        if (checkInternet()) {
            // The request takes lists of message ids and recipient account ids plus the sender's
            // account id, which is why the single recipient is wrapped in a list.
            final ForwardMessageApiCall apiCall = new ForwardMessageApiCall(message_ids,accountid, UserPreference.getInstance(MessageForwardActivity.this).getPkAccountString());
            HttpRequestHandler.getInstance(getApplicationContext()).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e1) {
                    // Success pulls recent messages from the server so the forwarded messages
                    // reach the local DB; an error shows the exception message as a toast.
                    if (e1 == null) {

                        callGetMessageApi();
                    } else {
                        AlertUtils.showToast(MessageForwardActivity.this, e1.getMessage());
                    }
                }
            }, true);
        }
    }

    /**
     * A null list is skipped. The DB write runs on a new thread so the network callback is not
     * blocked; the log marks the saved messages as read.
     */
    private void saveLocal(final ArrayList<MessageList> userList) {
        if (userList != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DbController dbController = DbController.getInstance();
                    Syso.print("--------------- saveMessages in message activity:" + userList.size() + ", isRead true");
                    dbController.saveMessages(MessageForwardActivity.this, userList, true
                            , true);

                }
            }).start();
        }

    }

    /**
     * Calls the get recent messages API when connected.
     */
    private void callGetMessageApi() {
        try {

            if (!checkInternet()) {
                return;
            }

            // The last timestamp held in the local DB goes with the request, together with the
            // current account id.
            final GetRecentMessageApiCall recentMessagesApiCall = new GetRecentMessageApiCall(this,
                    UserPreference.getInstance(this).getPkAccountString(), DbController.getInstance().getLastTimeStamp(this), "1");
            //Sending request to server using HttpRequestHandler.
            HttpRequestHandler.getInstance(this).executeRequest(recentMessagesApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    // On success, received messages are saved in the local DB.
                    if (e == null) {
                        ServerResponseList responseList = (ServerResponseList) recentMessagesApiCall.getResult();
                        // 2040 carries message data and a burn-disable setting, 2041 is logged
                        // with nothing shown, and any other code shows the server message or a
                        // generic invalid-response toast if that message is empty.
                        switch (responseList.getCode()) {

                            case 2040:
                                ArrayList<MessageList> messageLists = responseList.getData();
                                Syso.print("------------- chat list>>>" + messageLists);

                                if (responseList != null) {
                                    UserPreference.getInstance(getApplicationContext())
                                            .setIntField("DISABLE_BURN", responseList.getDisableBurn());

                                }
                                // The messages are saved even when the data list is null, since
                                // saveLocal itself ignores null.
                                saveLocal(messageLists);
                                break;
                            case 2041:
                                Syso.print("------------- No Recent Messages>>>3");
                                break;
                            default:
                                Syso.print("------------- No Recent Messages>>>4");
                                AlertUtils.showToast(MessageForwardActivity.this, TextUtils.isEmpty(responseList.getMessage()) ? getString(R.string.alert_invalid_response) : responseList.getMessage());
                                break;
                        }
                    } else if (e instanceof APIException) {
                        APIException apiException = (APIException) e;
                        AlertUtils.showToast(MessageForwardActivity.this, apiException.getMessage());
                    } else {
                        AlertUtils.showToast(MessageForwardActivity.this, getString(R.string.alert_invalid_response));
                    }


                }
            }, false);

        } catch (Exception e) {
            // Failures while building or sending the request are printed and dropped, so the user
            // sees nothing.
            e.printStackTrace();
        }
    }


    @Override
    public void onItemClick(Contact contact, View view) {
        contactList.clear();
        contactList.add(contact);
        showForwardAlert(contactList);
    }

    public void setTextInSearchView(String title) {
        // Moves the cursor to the end of the inserted title so typing continues after it.
        mSearchView.setText(title);
        mSearchView.setSelection(title.length());
    }


    /**
     * Stores the text and starts a new query. AsyncTask.execute runs tasks one after another, so
     * results from quick repeated searches arrive in call order and the last search wins.
     */
    public void search(String s) {
        Syso.print("ssssssssssss search in recent fragment +" + s);
        lastSearchText = s;
        new GetContactsFromDb(false, s, 0).execute();

    }


    /**
     * Rebuilds the three forward sections in a new list off the UI thread. onPostExecute refills
     * the shared list that the adapter holds and notifies the adapter.
     */
    private class GetContactsFromDb extends AsyncTask<Void, Void, ArrayList<Contact>> {
        /**
         * Set by each caller; the search text filters all three DB queries.
         */
        boolean isFirstTime;
        String searchText;
        int forwardType;

        public GetContactsFromDb(boolean isFirstTime, String searchText, int forwardType) {
            this.isFirstTime = isFirstTime;
            this.searchText = searchText;
            this.forwardType = forwardType;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... params) {
            // A local list is built here. The adapter's list is only touched on the UI thread.
            ArrayList<Contact> list = new ArrayList<>();
            // Every header row is marked with forwardHeader 1 so the adapter can tell it from a
            // real contact.
            recent_contact.setHeaderTitle("Recent Contacts");
            recent_contact.setForwardHeader(1);
            group_contact.setHeaderTitle("Groups");
            group_contact.setForwardHeader(1);
            secured_contact.setHeaderTitle("Secured Contacts");
            secured_contact.setForwardHeader(1);

            disablePrivateGroup = UserPreference.getInstance(MessageForwardActivity.this).getDisablePrivateGroup();
            // The agency-only flag derived from disablePrivateGroup limits recent and group
            // results; the secured-contact query below receives only the search text.
            ArrayList<Contact> recent_list = DbController.getInstance().getAllRecentContacts(getApplicationContext(), searchText, Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup));
            // Sections go in the order recent, groups, secured, each header first. With 2 recent,
            // 1 group and 3 contacts the list has 9 rows: a header at 0, recent at 1 to 2, a
            // header at 3, the group at 4, a header at 5 and contacts at 6 to 8.
            list.add(recent_contact);
            list.addAll(recent_list);
            ArrayList<Contact> group_list = DbController.getInstance().getAllGroupsAsContacts(getApplicationContext(), searchText, Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup));
            list.add(group_contact);
            list.addAll(group_list);
            ArrayList<Contact> contacts_list = DbController.getInstance().getAllContacts(getApplicationContext(), searchText);
            list.add(secured_contact);
            list.addAll(contacts_list);
            return list;


        }

        @Override
        protected void onPostExecute(ArrayList<Contact> forward_list) {
            super.onPostExecute(forward_list);
           Syso.print("Got message list from db >>> " + forward_list);

            // A null result leaves the current rows on screen unchanged.
            if (forward_list != null) {

                // No new list is handed over here, because the adapter holds the refilled list.
                list.clear();
                list.addAll(forward_list);
                forwardAdapter.notifyDataSetChanged();

            }

        }
    }

}
