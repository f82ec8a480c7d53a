/*
 * Lets the user pick contacts to build a new private group, or to add members to an existing one,
 * and sends the choice to the server. getStartIntent puts the existing members and the group's
 * account and name into static fields before launch; a non-empty member list puts the screen in
 * update mode. Contacts load from the local database on a background task, and existing members
 * are dropped from the shown list. The adapter reports each selection through onUserRowClick. Save
 * then checks connectivity, asks for a name when creating, and sends the checked accounts in one
 * request.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.CreatePrivateGroupAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.interfacemodel.SearchCallback;
import com.welrolor.securedcomm.interfacemodel.UserRowListener;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.ValueTypeModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.CreatePrivateGroupApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class CreatePrivateGroup extends BaseActivity implements View.OnClickListener, UserRowListener, SearchCallback {

    /**
     * Gets its value in inItUi, so setAdapter relies on inItUi having already run by the time
     * onCreate calls it.
     */
    RecyclerView recyclerView;
    CreatePrivateGroupAdapter usersListAdapter;

    /**
     * Static, so it carries the existing members from getStartIntent into the new activity; null
     * or empty selects create mode, anything else selects update mode.
     */
    public static List<Contact> groupSelectedMemberList = new ArrayList<>();
    /**
     * Set only when getStartIntent receives a contact; a null contact leaves whatever an earlier
     * launch stored.
     */
    private static String groupPkAccount, groupName;
    /**
     * Latest list reported by the adapter through onUserRowClick; only its entries whose isChecked
     * is true reach the request.
     */
    List<Contact> tempListUsersModel = new ArrayList<>();
    /**
     * Handed to the adapter as its data, so loads change its contents with clear and addAll
     * instead of replacing it.
     */
    List<Contact> listUsersModel = new ArrayList<>();
    private TextView mTvNoDataFound;
    private LinearLayout mSearchLayout;
    private EditText mSearchView;
    private Button btnSearch;
    /**
     * Kept so a rebuilt options menu can put the last query back into the search box.
     */
    private String lastSearchText = "";
    /**
     * Stays null until onCreateOptionsMenu runs, and until then both search triggers do nothing.
     */
    private SearchCallback currentSearchCallBack;
    private Button saveButton;
    Toolbar toolbar;

    /**
     * Stores the member list and group identity statically rather than as intent extras; pass null
     * for contact when creating a new group.
     */
    public static Intent getStartIntent(Context context, List<Contact> selectedContactList, Contact contact) {
        Intent intent = new Intent(context, CreatePrivateGroup.class);
        groupSelectedMemberList = selectedContactList;

        if (contact != null) {
            //updating only
            groupPkAccount = contact.getPkAccountString();
            groupName = contact.getName();
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_private_group);
        setAdapter();

        toolbar = findViewById(R.id.toolbarNewGroup);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            saveButton = toolbar.findViewById(R.id.btn_save);
            saveButton.setOnClickListener(this);
            // Existing members mean members are being added, so the title changes to match.
            if (groupSelectedMemberList != null && groupSelectedMemberList.size() > 0) {
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.tv_add_particpant);
            } else {
                ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(R.string.tv_new_group);
            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    void inItUi() {
        mTvNoDataFound = findViewById(R.id.tv_no_data_found);
        mSearchView = findViewById(R.id.search_view);
        recyclerView = findViewById(R.id.recycler_all_users_list);
        mSearchLayout = findViewById(R.id.search_layout);
        btnSearch = findViewById(R.id.btn_done);
    }

    @Override
    void setListener() {
        // The button and the keyboard search action run the same steps: hide the keyboard, then
        // search with the trimmed text, but only once a callback is set and checkInternet passes.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hidKeyBoard(CreatePrivateGroup.this);
                Syso.print("  btnSearch setOnEditorActionListener  11");
                if (currentSearchCallBack != null && checkInternet()) {
                    Syso.print("  btnSearch setOnEditorActionListener  22");
                    currentSearchCallBack.search(mSearchView.getText().toString().trim());
                }
            }
        });

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hidKeyBoard(CreatePrivateGroup.this);
                    Syso.print("  mSearchView setOnEditorActionListener  111");
                    if (currentSearchCallBack != null && checkInternet()) {
                        Syso.print("  mSearchView setOnEditorActionListener  222");
                        currentSearchCallBack.search(mSearchView.getText().toString().trim());
                    }
                    // The search action counts as handled even when no search runs, so the
                    // keyboard does no default handling for it.
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    void setData() {
        // Loads every contact with an empty filter.
        getContact();
    }

    public void setAdapter() {
        usersListAdapter = new CreatePrivateGroupAdapter(listUsersModel, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(usersListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.hideSoftKeyBoard(this);
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; this hook only registers the activity as the search callback and
        // restores the last query, and returning true keeps the menu shown.
        setSearchData();
        return true;
    }


    private void setSearchData() {
        setCurrentSearchCallBack(this);
        setTextInSearchView(lastSearchText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // In update mode the name is already known, so the request goes out at once; in
                // create mode a dialog first asks for the name.
                if (tempListUsersModel != null && tempListUsersModel.size() > 0) {
                    //Update private group
                    if (groupSelectedMemberList != null && groupSelectedMemberList.size() > 0) {
                        checkNetAndCallCreatePrivateGroup(null);
                    }
                    //Create private group
                    else {
                        createGroupName(tempListUsersModel);
                    }
                } else {
                    //Update private group
                    if (groupSelectedMemberList != null && groupSelectedMemberList.size() > 0) {
                        AlertUtils.showToast(this, "Please select the users to Update private group");
                    }
                    //Create private group
                    else {
                        AlertUtils.showToast(this, "Please select the users to create private group");
                    }
                }
                break;
            default:
                Utils.showUnderDevelopmentAlert(this);
                break;
        }
    }

    @Override
    public void onUserRowClick(List<Contact> userUpdatedList) {
        Syso.print("userUpdatedList  " + userUpdatedList);
        // Replaces the reference rather than copying, so the list the adapter passes in is the one
        // later changed by callCreatePrivateGroup.
        tempListUsersModel = userUpdatedList;
        Syso.print("temp/liArray  " + tempListUsersModel.size());
    }

    /**
     * The parameter is not read; the request later uses the tempListUsersModel field.
     */
    private void createGroupName(List<Contact> tempListUsersModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Set the Group Name");
        builder.setCancelable(true);

        View viewInflated = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);

        final EditText editText = viewInflated.findViewById(R.id.et_input);
        editText.setText("");
        editText.setHint("Please type the group name");
        builder.setView(viewInflated);


        builder.setPositiveButton(getString(R.string.tv_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftKeyBoard(CreatePrivateGroup.this);
                String inputValue = editText.getText().toString();
                // checkInternet is tested here and the network is checked again in
                // checkNetAndCallCreatePrivateGroup; the dialog closes whether or not the name
                // passes.
                if (validate(inputValue) && checkInternet()) {
                    dialog.cancel();
                    checkNetAndCallCreatePrivateGroup(inputValue);

                } else {
                    dialog.cancel();
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.hideSoftKeyBoard(CreatePrivateGroup.this);
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * A null inputValue is expected in update mode, where the stored groupName is sent instead.
     */
    private void callCreatePrivateGroup(String inputValue) {
        if (groupSelectedMemberList != null && groupSelectedMemberList.size() > 0) {
            // Existing members were removed from the shown list, so they are marked checked and
            // appended here; otherwise createListOFPKAccount would skip them and the request would
            // hold only the new picks.
            for (int j = 0; j < groupSelectedMemberList.size(); j++) {
                groupSelectedMemberList.get(j).setChecked(true);
            }
            tempListUsersModel.addAll(groupSelectedMemberList);
            // Update mode needs both the group's account and its name from getStartIntent; without
            // them no request is sent.
            if (!TextUtils.isEmpty(groupPkAccount) && !TextUtils.isEmpty(groupName)) {
                if (checkInternet()) {
                    callCreatePrivateGroupAPI(groupPkAccount, groupName, "0", createListOFPKAccount(tempListUsersModel), "1");
                }
            } else {
                AlertUtils.showToast(this, "Not able to update this group");
            }
        } else {
            if (checkInternet()) {
                // Sends "0" as the group account in create mode, where the update path sends the
                // stored groupPkAccount.
                callCreatePrivateGroupAPI("0", inputValue, "0", createListOFPKAccount(tempListUsersModel), "1");
            }
        }
    }

    private boolean validate(String inputValue) {
        // TextUtils.isEmpty tests only for null or zero length, so a name of spaces passes.
        if (TextUtils.isEmpty(inputValue)) {
            AlertUtils.showToast(this, "Please enter group name");
            return false;
        }
        return true;
    }

    /**
     * Keeps only checked contacts, in list order; for example, three contacts with the first and
     * third checked give two entries, each holding that contact's account string with type
     * "pkAccount".
     */
    private ArrayList<ValueTypeModel> createListOFPKAccount(List<Contact> selectedList) {
        ArrayList<ValueTypeModel> pkAccountArray = new ArrayList<ValueTypeModel>();
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).isChecked()) {
                ValueTypeModel valueTypeModel = new ValueTypeModel();
                valueTypeModel.setValue(selectedList.get(i).getPkAccountString());
                valueTypeModel.setType("pkAccount");
                pkAccountArray.add(valueTypeModel);
            }
        }
        Syso.print("pkAccountArray  " + pkAccountArray);
        return pkAccountArray;
    }

    private void callCreatePrivateGroupAPI(String pkAccount, String newName, String flag, ArrayList<ValueTypeModel> pkAccountArray, String value) {
        showProgressDialog();
        // The signed-in user's own account from UserPreference goes with every request, next to
        // the group account and member list.
        final CreatePrivateGroupApiCall createPrivateGroupApiCall = new CreatePrivateGroupApiCall(pkAccount, newName, flag, String.valueOf(UserPreference.getInstance(CreatePrivateGroup.this).getPkAccount()), pkAccountArray, value);
        HttpRequestHandler.getInstance(this).executeRequest(createPrivateGroupApiCall, new ApiCall.OnApiCallCompleteListener() {
            @Override
            public void onComplete(Exception error) {
                dismissProgressDialog();
                // A transport error gives the generic invalid-response toast; otherwise the
                // server's code decides what happens.
                if (error == null) {
                    ServerResponse serverResponse = (ServerResponse) createPrivateGroupApiCall.getResult();
                    switch (serverResponse.getCode()) {
                        // This is the only code that closes the screen and broadcasts
                        // ACTION_REFRESH_GROUP_LIST so group lists can reload.
                        case 2051:
                            AlertUtils.showToast(CreatePrivateGroup.this, serverResponse.getMessage());
                            finish();
                            //Refresh group list
                            sendBroadcast(new Intent("ACTION_REFRESH_GROUP_LIST"));
                            break;
                        default:
                            // Falls back to the generic invalid-response text when the server
                            // sends no message.
                            String showMessage = !TextUtils.isEmpty(serverResponse.getMessage()) ? serverResponse.getMessage() : getString(R.string.alert_invalid_response);
                            AlertUtils.showToast(CreatePrivateGroup.this, showMessage);
                            break;
                    }
                } else {
                    AlertUtils.showToast(CreatePrivateGroup.this, R.string.alert_invalid_response);
                }
            }
        }, false);
    }

    public void getContact() {
        new GetContactFromDb(false, "").execute();
    }

    @Override
    public void search(String textToSearch) {
        Syso.print("ssssssssssss search in createPrivateGroup activity +" + textToSearch);

        // Saved before the query starts, so a rebuilt menu restores this text even if the load has
        // not finished.
        lastSearchText = textToSearch;
        new GetContactFromDb(false, textToSearch).execute();
    }

    /**
     * The progress dialog appears before the ping; success continues on the UI thread because the
     * callback may arrive on another thread, and failure only hides the dialog.
     */
    public void checkNetAndCallCreatePrivateGroup(final String txt) {
        showProgressDialog();
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callCreatePrivateGroup(txt);
                    }
                });
            }

            @Override
            public void fail() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Reads contacts off the UI thread, then rebuilds the shared list and refreshes the adapter in
     * onPostExecute on the UI thread.
     */
    private class GetContactFromDb extends AsyncTask<Void, Void, ArrayList<Contact>> {

        boolean isFirstTime;
        String search;

        public GetContactFromDb(boolean isFirstTime, String search) {
            this.isFirstTime = isFirstTime;
            this.search = search;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            // The search string is passed through as given; an empty string is what getContact
            // uses for an unfiltered load.
            return DbController.getInstance().getAllContacts(CreatePrivateGroup.this, search);
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> data) {
            super.onPostExecute(data);
            Syso.print("Got contact list from db >>> " + data);
            listUsersModel.clear();
            if (data != null) {
                // The empty label follows the result count before existing members are filtered
                // out.
                mTvNoDataFound.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                listUsersModel.addAll(data);
            } else {
                mTvNoDataFound.setVisibility(View.VISIBLE);
            }
            filterSelectedUserList();
            if (usersListAdapter != null) {
                usersListAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Removes every shown contact whose account matches an existing member so members can't be
         * picked twice; for example, list [A, B, C] with member B removes B at index 1, the
         * decrement steps back to 0, and the loop goes on with C, now at index 1, giving [A, C].
         */
        public void filterSelectedUserList() {
            Syso.print("filterSelectedUserList()");
            if (groupSelectedMemberList != null && groupSelectedMemberList.size() > 0) {
                for (int i = 0; i < listUsersModel.size(); i++) {
                    for (int j = 0; j < groupSelectedMemberList.size(); j++) {
                        if (listUsersModel.get(i).getPkAccount() == groupSelectedMemberList.get(j).getPkAccount()) {
                            Syso.print("listUsersModel.removed pkAccount " + listUsersModel.get(i).getPkAccountString());
                            listUsersModel.remove(i);
                            // re-check the element that moved into this index
                            i--;
                            // Each contact is removed at most once, so the inner loop stops at the
                            // first match.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * True shows the search bar and focuses the field; false hides it and dismisses the keyboard.
     */
    private void showHideSearchBar(boolean b) {
        mSearchLayout.setVisibility(b ? View.VISIBLE : View.GONE);
        if (!b) {
            Utils.hidKeyBoard(this);
        } else {
            mSearchView.requestFocus();
        }
    }

    private void setTextInSearchView(String text) {
        mSearchView.setText(text);
        // Puts the cursor after the restored text; text must not be null, which holds for
        // lastSearchText since it starts empty.
        mSearchView.setSelection(text.length());
    }

    private void setCurrentSearchCallBack(SearchCallback cb) {
        currentSearchCallBack = cb;
    }
}
