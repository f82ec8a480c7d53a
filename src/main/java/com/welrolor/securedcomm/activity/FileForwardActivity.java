/*
 * Lets the user pick secured contacts or groups as forward targets and hands the picks back to the
 * calling screen. The caller chooses the mode through getStartIntent. onCreate reads that mode,
 * sets up the toolbar and list, and loads rows with GetContactsFromDb; search reruns the same task
 * with filter text. The task builds a flat list with header rows, which is copied into contacts on
 * the UI thread. Pressing done reads the chosen ids from SecureActivityManager's static sets,
 * passes the built Contacts to ShareActivity.setContacts, and finishes with result 116 for groups
 * or 115 for contacts.
 */
package com.welrolor.securedcomm.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.SecureActivityManager;
import com.welrolor.securedcomm.adapter.ShareAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.MyTextView;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements OnClickListener only for the done-share button; the search button gets its own
 * anonymous listener in setListener.
 */
public class FileForwardActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private MyTextView toolbarTitle;
    private ShareAdapter shareAdapter;
    private RecyclerView rv_forward;
    /**
     * Backing list for the adapter, holding header rows (forward header 1) mixed with contact or
     * group rows. It is only changed in place, never reassigned.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private Button btnDoneShare;

    private EditText mSearchView;
    private Button btnSearch;
    private LinearLayout mSearchLayout;
    /**
     * Tracks whether the search bar is visible; flipped in onOptionsItemSelected right after the
     * bar is shown or hidden.
     */
    private boolean isSearchShowing = false;
    private String lastSearchText = "";
    /**
     * Chooses groups or contacts for the title, the query, the adapter and the result code. It is
     * read from the intent once, in onCreate.
     */
    private boolean isGroup;
    /**
     * Written on the background thread from UserPreference just before groups are queried.
     */
    private int disablePrivateGroup = 0;

    private static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
    private static final String EXTRA_MESSAGE_DATA = "EXTRA_MESSAGE_DATA";

    /**
     * The "isGroup" key must match parseArguments; an intent without it opens in contact mode,
     * because the default there is false.
     */
    public static Intent getStartIntent(Context context,boolean isGroup){
        Intent intent = new Intent(context,FileForwardActivity.class);
        intent.putExtra("isGroup",isGroup);
        return intent;
    }

    @Override
    void inItUi() {
        rv_forward = findViewById(R.id.rv_forward);
        mSearchLayout = findViewById(R.id.search_layout);
        mSearchView = findViewById(R.id.search_view);
        btnSearch = findViewById(R.id.btn_done);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        btnDoneShare = findViewById(R.id.btn_done_share);
        // Asks for storage write permission as soon as views are bound; the answer comes back in
        // onRequestPermissionsResult under the same code, 2002.
        checkExternalStoragePermission();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2002) {
            // A toast appears only on denial; an empty result array, as when the request is
            // interrupted, shows nothing.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertUtils.showToast(this, R.string.alert_permission_open_files);
            }
        }
    }

    @Override
    void setListener() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hidKeyBoard(FileForwardActivity.this);
                // The text is trimmed before searching, so an all-blank entry runs the same query
                // as the initial load in onCreate.
                search(mSearchView.getText().toString().trim());
            }
        });
        btnDoneShare.setOnClickListener(this);
    }

    /**
     * The title follows isGroup, so parseArguments must run first. The toolbar becomes the support
     * action bar, and its back arrow only finishes the screen.
     */
    public void setUpToolBar(){
        if(toolbar != null){
            toolbar.setNavigationIcon(R.drawable.ic_back);
            if(isGroup){
                toolbarTitle.setText("Groups");
            }else{
                toolbarTitle.setText("Secured Contacts");
            }
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    public void parseArguments(){
        isGroup = getIntent().getBooleanExtra("isGroup",false);
    }

    public void setRecyclerView(){
        // The adapter is given the contacts list itself, which onPostExecute later refills in
        // place.
        shareAdapter = new ShareAdapter(this,contacts,null,isGroup);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rv_forward.setLayoutManager(layoutManager);
        rv_forward.setAdapter(shareAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUpToolBar and setRecyclerView read view fields assigned in inItUi, so those views
        // must already be bound by this point.
        setContentView(R.layout.activity_share_contacts);
        // Must come first because setUpToolBar, setRecyclerView and the initial query all read
        // isGroup.
        parseArguments();
        setUpToolBar();
        setRecyclerView();
        // The initial load uses an empty filter; the list stays empty until onPostExecute copies
        // the rows in.
        new GetContactsFromDb("", isGroup).execute();
    }

    @Override
    void setData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        if (menu != null) {
            // menu_first is reused as the search toggle and menu_second is hidden, so only one
            // action shows.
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
            // The new state is passed before the flag flips, so the first press shows the bar
            // (false becomes true).
            showHideSearchBar(!isSearchShowing);
            isSearchShowing = !isSearchShowing;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showHideSearchBar(boolean isShow) {
        mSearchLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The text is cleared on both show and hide; this does not rerun the query.
        mSearchView.setText("");
        if (!isShow) {
            Utils.hidKeyBoard(this);
        } else {
            mSearchView.requestFocus();
        }

    }

    private void checkExternalStoragePermission() {
        // The runtime check applies only from API 23 (M); below that the permission is granted at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2002);
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_done_share:
                // setContacts is a static call made before setResult and finish, so the targets
                // are in place by the time the screen closes with code 116 (groups) or 115
                // (contacts).
                ShareActivity.setContacts(getContactsShared(),isGroup);
                if(isGroup){
                    setResult(116);
                    finish();
                }else{
                    setResult(115);
                    finish();
                }
                break;
        }
    }

    /**
     * Builds lightweight Contacts holding only pkAccount and a name from
     * SecureActivityManager.getContactName. The id set is chosen by isGroup, order follows that
     * set's iterator, and an empty set yields an empty list.
     */
    private ArrayList<Contact> getContactsShared(){
        ArrayList<Contact> arrayList = new ArrayList<>();
        if(isGroup){
            Iterator it = SecureActivityManager.selectedgroupsId.iterator();
            while(it.hasNext()){
                Integer contactId = (Integer) it.next();
                Contact contact = new Contact();
                contact.setPkAccount(contactId);
                contact.setName(SecureActivityManager.getContactName(contactId));
                arrayList.add(contact);
            }
        }else{
            Iterator it = SecureActivityManager.selectedContactsId.iterator();
            while(it.hasNext()){
                Integer contactId = (Integer) it.next();
                Contact contact = new Contact();
                contact.setPkAccount(contactId);
                contact.setName(SecureActivityManager.getContactName(contactId));
                arrayList.add(contact);
            }
        }
        return arrayList;
    }

    /**
     * Loads rows off the UI thread and applies them in onPostExecute. It keeps its own copies of
     * the filter and mode, so a later search does not change a running task's inputs.
     */
    private class GetContactsFromDb extends AsyncTask<Void, Void, ArrayList<Contact>> {

        String searchText;
        boolean isGroup;

        public GetContactsFromDb(String searchText, boolean isGroup) {
            this.searchText = searchText;
            this.isGroup = isGroup;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            ArrayList<Contact> response = new ArrayList<>();
            // Header rows are plain Contacts marked with forward header 1 and a title; only
            // headers for non-empty sections are added.
            Contact headerItem1 = new Contact();
            headerItem1.setHeaderTitle("Secured Contacts");
            headerItem1.setForwardHeader(1);
            Contact headerItem2 = new Contact();
            headerItem2.setHeaderTitle("Groups");
            headerItem2.setForwardHeader(1);
            Contact headerItem3 = new Contact();
            headerItem3.setHeaderTitle("Agencies");
            headerItem3.setForwardHeader(1);
            if (isGroup) {
                ArrayList<Contact> resList;
                ArrayList<Contact> listPersonal =new ArrayList<>() ;

                // Through Utils.isOnlyAgencyGroupAllowed, this preference decides whether the
                // group query is limited to agency groups.
                disablePrivateGroup = UserPreference.getInstance(FileForwardActivity.this).getDisablePrivateGroup();

                 resList = DbController.getInstance().getAllGroupsAsContacts(getApplicationContext(), searchText, Utils.isOnlyAgencyGroupAllowed(disablePrivateGroup));
                if (resList != null && resList.size() > 0) {
                    // Splits groups in one pass: agency groups go straight into response and the
                    // rest into listPersonal, each keeping database order.
                    for (int indx = 0; indx < resList.size(); indx++) {
                        if (resList.get(indx).getIsAgencyGroup()) {
                            response.add(resList.get(indx));
                        } else {
                            listPersonal.add(resList.get(indx));
                        }
                    }
                }
                // agency groups were collected first, so their header goes in front of them
                if (response.size() > 0) {
                    // Example: rows A (agency), P (personal), B (agency) give response [A, B] and
                    // listPersonal [P]. This insert makes [Agencies, A, B], and the next block
                    // appends Groups then P, giving [Agencies, A, B, Groups, P].
                    response.add(0,headerItem3);
                }
                if (listPersonal.size() > 0) {
                    response.add(headerItem2);
                    response.addAll(listPersonal);
                }
            } else {
                ArrayList<Contact> resList = DbController.getInstance().getAllContacts(getApplicationContext(), searchText);
                if (resList != null && resList.size() > 0) {
                    // Contact mode uses a single Secured Contacts header, added only when the
                    // query returns at least one row; no rows gives an empty list.
                    response.add(headerItem1);
                    response.addAll(resList);
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(final ArrayList<Contact> result) {
            super.onPostExecute(result);
            Syso.print("Got contact list from db >>> " + contacts);
            if (result != null) {
                Syso.print("RESULTSIZE" + result.size());
                // Contents are replaced rather than contacts being reassigned, so the list object
                // given to the adapter stays the same; an empty result clears the screen.
                contacts.clear();
                contacts.addAll(result);
                shareAdapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Fills the box and moves the cursor to the end, so "abc" puts it at index 3; s must not be
     * null.
     */
    public void setTextInSearchView(String s) {
        mSearchView.setText(s);
        mSearchView.setSelection(s.length());
    }

    /**
     * Each call starts a new task with no cancelling of earlier ones, so whichever task finishes
     * last decides the list shown.
     */
    public void search(String s) {
        Syso.print("ssssssssssss search in recent fragment +" + s);
        this.lastSearchText = s;
        new GetContactsFromDb(s, isGroup).execute();
    }
}
