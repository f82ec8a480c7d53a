/*
 * Lists the members of a group conversation, read from the local database. It shows the add-member
 * button only when the signed-in account is the group's admin. The group Contact is handed over
 * through a static field set by getStartIntent, and all background tasks read it from there.
 * Participants come either from the group's stored member string or, if that is empty, from a
 * string fetched from the database first and then resolved into contacts. The admin lookup runs as
 * its own task alongside the participant load.
 */
package com.welrolor.securedcomm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.ParticipantAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class ParticipantActivity extends BaseActivity implements View.OnClickListener {

// ------------------------------ FIELDS ------------------------------

    Toolbar toolbar;
    ImageView toolbarAddMember;
    RecyclerView recyclerView;
    /**
     * Static, so it holds the contact from the most recent getStartIntent call and is shared by
     * every instance and inner task.
     */
    private static Contact localContact;
    List<Contact> listParticipantModel = new ArrayList<>();
    private TextView mTvNoDataFound;
    /**
     * Set from the group contact in inItUi; GetAdmin uses this value for its database lookup.
     */
    String mGroupAdminPkAccount;
    private ParticipantAdapter participantAdapter;

// -------------------------- METHODS --------------------------

    public static Intent getStartIntent(Context context, Contact localContact) {
        Intent intent = new Intent(context, ParticipantActivity.class);
        // Only the static field is set, not an intent extra. Starting this activity without
        // calling getStartIntent relies on whatever value was stored last.
        ParticipantActivity.localContact = localContact;
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No group to show means finishing before any layout is inflated; nothing else in this
        // class checks for a null contact.
        if (localContact == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_participant);
        // Requires recyclerView to be already assigned by inItUi, and the group contact to be
        // non-null for the admin key.
        setAdapter();
    }

    @Override
    void inItUi() {
        mTvNoDataFound = (TextView) findViewById(R.id.tv_no_data_found);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_all_users_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar_participant);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbarAddMember = (ImageView) findViewById(R.id.toolbar_add_member);
            Syso.print( " localContact.getAdminPkAccount() "+ localContact.getAdminPkAccount());
            mGroupAdminPkAccount = localContact.getAdminPkAccount();
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }

        // Hidden by default; only GetAdmin's result can make it visible, and only when the
        // signed-in account matches the admin.
        toolbarAddMember.setVisibility(View.GONE);

    }

    @Override
    void setListener() {
        toolbarAddMember.setOnClickListener(this);
    }

    @Override
    void setData() {
        // The two loads run as independent AsyncTasks, so the button state and the participant
        // rows can update in either order.
        new GetAdmin().execute();
        getParticipantContent();
    }

    private void getParticipantContent(){
        // Non-group contacts load nothing, so the list stays empty.
        if(localContact != null && localContact.getIsGroup()) {
            if(!TextUtils.isEmpty(localContact.getGroupUsers())) {
                new GetGroupUserFromDb().execute();
            }else{
                new GetGroupUserOfGroupFromDb().execute();
            }
        }
    }

    private void setAdapter() {
        // The adapter receives the admin's key converted by Utils.getInt together with the shared
        // list, which is later refilled in place.
        participantAdapter = new ParticipantAdapter(listParticipantModel,Utils.getInt(localContact.getAdminPkAccount()));
        LinearLayoutManager layoutManagerVertical = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManagerVertical);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(participantAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_add_member:
                // Passes the current in-memory participant list and the group contact to the group
                // editor.
                Intent intent= CreatePrivateGroup.getStartIntent(this,listParticipantModel, localContact);
                startActivity(intent);
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the notification screen, the back icon here just finishes, returning to
                // whatever screen is below.
                finish();
                break;

            default:

        }
        return true;
    }

    /**
     * Uses the same clear-then-fill pattern as the notification list, so the adapter's list
     * reference stays valid.
     */
    private void showGroupParticipant(ArrayList<Contact> list) {
        Syso.print("showGroupParticipant >>> " + list);

        listParticipantModel.clear();

        if(list != null) {
            mTvNoDataFound.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
            listParticipantModel.addAll(list);
        }else{
            mTvNoDataFound.setVisibility(View.VISIBLE);
        }

        if(participantAdapter != null) {
            participantAdapter.notifyDataSetChanged();
        }
    }


    // Looks up the group admin to decide whether the add-member button is shown
    private class GetAdmin extends AsyncTask<Void, Void, Contact> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Contact doInBackground(Void... voids) {
            Syso.print(" mGroupAdminPkAccount  " + mGroupAdminPkAccount);
            Contact adminContact= DbController.getInstance().getOneGroupsUser(ParticipantActivity.this, mGroupAdminPkAccount);

            return adminContact;
        }

        @Override
        protected void onPostExecute(Contact adminContact) {
            super.onPostExecute(adminContact);
            Syso.print("%%%%%%%%%%%%% in  onPostExecute " + adminContact);
            if (adminContact != null) {
                Syso.print(" adminContact.getName()  " + adminContact.getPkAccount());

                if (!TextUtils.isEmpty(adminContact.getPkAccountString()) ) {
                    Syso.print(" UserPreference.getInstance(this).getPkAccountString() "+UserPreference.getInstance(ParticipantActivity.this).getPkAccountString());
                    // The comparison is by primary-key string. When the admin row is missing or
                    // has an empty key, the button stays hidden.
                    if (UserPreference.getInstance(ParticipantActivity.this).getPkAccountString().equals(adminContact.getPkAccountString())) {
                        toolbarAddMember.setVisibility(View.VISIBLE);
                    } else {
                        toolbarAddMember.setVisibility(View.GONE);
                    }

                }else{
                    toolbarAddMember.setVisibility(View.GONE);
                }

            }
        }
    }




    // if group_user null
    private class GetGroupUserOfGroupFromDb extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Returns the member string for this group's primary key, which GetGroupUserFromDb
            // then resolves into contacts.
            return DbController.getInstance().getAllGroupsUserFromGroup(ParticipantActivity.this, localContact.getPkAccount());
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            Syso.print("Got message list from db >>> " + data);

            // Storing the string on the shared contact lets GetGroupUserFromDb read it; a null or
            // empty result ends the load with no rows shown.
            if(data != null && data.length() > 0) {
                localContact.setGroupUsers(data);
                // let,s get receipent names
                new GetGroupUserFromDb().execute();
            }

        }

    }

    /**
     * Resolves the group's member string on localContact into Contact rows from the database.
     */
    private class GetGroupUserFromDb extends AsyncTask<Void, Void, ArrayList<Contact>> {

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            return  DbController.getInstance().getAllGroupsUser(ParticipantActivity.this, localContact.getGroupUsers());
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> msg) {
            super.onPostExecute(msg);

            Syso.print("Got message list from db >>> " + msg);

            // An empty or null result does not call showGroupParticipant, so the list and the
            // no-data label keep their previous state.
            if(msg != null && msg.size() > 0) {
                showGroupParticipant(msg);
            }
        }

    }


}
