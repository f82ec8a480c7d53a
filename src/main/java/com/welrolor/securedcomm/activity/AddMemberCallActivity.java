/*
 * Lets the user pick several contacts and place a group audio or video call with them. The
 * launching intent supplies a call type and a starting contact, which is encoded, marked selected
 * and put into selectedItems, a map keyed by account key that the list adapter receives. Contacts
 * are loaded from the local database on a background task, filtered by the current search text,
 * and each load rebuilds the list adapter. When the adapter reports a selection change, the header
 * strip is rebuilt from the map's values, and the call icon hands that header list to
 * CallActivity.
 */
package com.welrolor.securedcomm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.ContactsAddCallHeaderAdapter;
import com.welrolor.securedcomm.adapter.GroupContactAddActivityAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.interfacemodel.IRefreshList;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.AntiXSS;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddMemberCallActivity extends BaseActivity implements IRefreshList, GroupContactAddActivityAdapter.OnClickListener, View.OnClickListener {
    private RecyclerView rvGroupContacts;
    private RecyclerView rvTopHeader;
    GroupContactAddActivityAdapter securedContactsListAdapter;
    ContactsAddCallHeaderAdapter contactsAddCallHeaderAdapter;
    GridView gridViewFavourite;
    ImageView ivCallIcon;
    private ImageView iv_search;
    BroadcastReceiver broadcastReceiver;
    private TextView mTvNoDataFound;
    private SwipeRefreshLayout swipeRefreshLayout;
    Contact currentContact;
    List<Contact> listFavouritesModel = new ArrayList<>();
    private RecyclerView favRecyclerView;
    /**
     * Selected contacts keyed by account key, so the same account can appear only once; it goes to
     * the list adapter and the database query and is the only source topArrayList is built from.
     */
    private HashMap<Integer, Contact> selectedItems = new HashMap<>();
    /**
     * Chooses which query GetContactFromDb runs: favourites when true, otherwise all contacts with
     * selectedItems passed in.
     */
    private boolean isFavorite = false;
    // Search Box
    private String searchString = "";
    private EditText mSearchView;
    private LinearLayout mSearchLayout;
    /**
     * Call type from the launching intent; 0 and 1 pick the audio icon, any other value the video
     * icon, and it is forwarded to the list adapter and CallActivity.
     */
    private int videoCallType;
    private Button btnSearch;
    /**
     * Header strip data; cleared and refilled in place because onClick() only tells the header
     * adapter, which was given this list, to redraw instead of building a new one.
     */
    private ArrayList<Contact> topArrayList = new ArrayList<>();

    @Override
    void inItUi() {
    }

    @Override
    void setData() {

    }

    @Override
    void setListener() {

    }

    /**
     * Builds a fresh list adapter over listFavouritesModel and selectedItems; onPostExecute calls
     * it after each non-null load.
     */
    public void setAdapter() {
        securedContactsListAdapter = new GroupContactAddActivityAdapter(listFavouritesModel, selectedItems, this, videoCallType);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvGroupContacts.setLayoutManager(mLayoutManager);
        rvGroupContacts.setItemAnimator(new DefaultItemAnimator());
        rvGroupContacts.setAdapter(securedContactsListAdapter);
    }

    /**
     * Copies the map's values into topArrayList and attaches a new horizontal header adapter.
     * HashMap values have no fixed order, so header order need not match the order of selection.
     */
    public void setTopAdapter() {
        ArrayList<Contact> spacelist = new ArrayList<Contact>(selectedItems.values());
        topArrayList.clear();
        topArrayList.addAll(spacelist);
        contactsAddCallHeaderAdapter = new ContactsAddCallHeaderAdapter(topArrayList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvTopHeader.setLayoutManager(mLayoutManager);
        rvTopHeader.setItemAnimator(new DefaultItemAnimator());
        rvTopHeader.setAdapter(contactsAddCallHeaderAdapter);
    }

    /**
     * Reads call type and starting contact; a missing callType key gives 0 from getInt. The
     * contact passes through AntiXSS.EncodeContact first, and only a non-null result is marked
     * selected and seeded into selectedItems.
     */
    private void parseBundleData() {
        if (getIntent().getExtras() != null) {
            videoCallType = getIntent().getExtras().getInt("callType");
            currentContact = getIntent().getExtras().getParcelable("currentContact");
            currentContact = AntiXSS.EncodeContact(currentContact);
            if (currentContact != null) {
                currentContact.setIsSelected(1);
                selectedItems.put(currentContact.getPkAccount(), currentContact);
            }
        }
    }
    /**
     * Packs call type and contact under the same keys parseBundleData reads.
     */
    public static Intent getStartIntent(Context context, int callType, Contact contact) {
        Intent intent = new Intent(context, AddMemberCallActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("callType", callType);
        bundle.putParcelable("currentContact", contact);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_call);
        // Parsed before the header is built so the starting contact appears in the header from the
        // start.
        parseBundleData();
        swipeRefreshLayout = findViewById(R.id.swipeContainer);
        rvGroupContacts = (RecyclerView) findViewById(R.id.rv_group_contacts);
        rvTopHeader = (RecyclerView) findViewById(R.id.rv_top_header);
        ivCallIcon = (ImageView) findViewById(R.id.iv_call_icon);

        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mSearchView = (EditText) findViewById(R.id.search_view);
        btnSearch = (Button) findViewById(R.id.btn_done);

        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        ivCallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one contact selected the screen closes whether or not the
                // connectivity check passes; only a passing check starts CallActivity.
                if (topArrayList != null && topArrayList.size() != 0) {
                    if (checkInternet()) {
                        startActivity(CallActivity.getStartCallerIntent(AddMemberCallActivity.this, videoCallType, topArrayList));
                    }
                    finish();
                } else {
                    DialogUtils.showSimpleDialog(AddMemberCallActivity.this, "Please select contact to place call");
                }
            }
        });

        if (videoCallType == 0 || videoCallType == 1)
            ivCallIcon.setImageResource(R.drawable.group_audio_select);
        else
            ivCallIcon.setImageResource(R.drawable.group_vedio_select);
        // The header adapter must exist before any list row can be tapped, because onClick()
        // notifies it; it is built here, before getContact can attach the list adapter.
        setTopAdapter();
        getContact();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getContact();
            }
        });
    }

    /**
     * Starts a new background load with the current search text; a new task is made per call
     * because an AsyncTask instance can run only once.
     */
    public void getContact() {
        GetContactFromDb getContactFromDb = new GetContactFromDb();
        getContactFromDb.execute(searchString);
    }

    @Override
    public void refreshList() {
        getContact();
    }

    /**
     * Called by the list adapter after a selection change; rebuilds topArrayList from
     * selectedItems and redraws the header.
     */
    @Override
    public void onClick() {
        Log.e("Data", "Data Changed");
        ArrayList<Contact> spacelist = new ArrayList<>(selectedItems.values());
        topArrayList.clear();
        topArrayList.addAll(spacelist);
        contactsAddCallHeaderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // The trimmed text becomes the filter for this load and later ones, including
                // swipe refresh.
                searchString = mSearchView.getText().toString().trim();
                getContact();
                break;
            case R.id.iv_search:
                // Toggles the search bar: a visible bar is hidden, a gone or invisible one is
                // shown.
                boolean isShow = mSearchLayout.getVisibility() == View.VISIBLE ? false : true;
                showHideSearchBar(isShow);
                break;
        }
    }
    /**
     * Each toggle clears the field and searchString but does not reload, so the list keeps its
     * last filter until the next load; hiding also drops the keyboard, showing focuses the field.
     */
    public void showHideSearchBar(boolean isShow) {
        mSearchLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mSearchView.setText("");
        searchString = "";
        if (!isShow) {
            Utils.hidKeyBoard(this);
        } else {
            mSearchView.requestFocus();
        }
    }


    /**
     * Loads contacts off the main thread; searchString[0] is the filter that getContact passed in.
     */
    private class GetContactFromDb extends AsyncTask<String, Void, ArrayList<Contact>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Contact> doInBackground(String... searchString) {

            if (isFavorite) {
                return DbController.getInstance().getFavouriteContacts(AddMemberCallActivity.this, searchString[0]);
            } else {
                return DbController.getInstance().getAllcontactsHighlighted(AddMemberCallActivity.this, searchString[0], selectedItems);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> result) {
            super.onPostExecute(result);
            // The refresh spinner is stopped on every result, including null.
            swipeRefreshLayout.setRefreshing(false);
            Syso.print("Got contact list from db >>> " + result);
            // The list is cleared before the null check, so a null result leaves it empty and no
            // new adapter is attached.
            listFavouritesModel.clear();
            if (result != null) {
                listFavouritesModel.addAll(result);
                setAdapter();
            }
        }
    }
}
