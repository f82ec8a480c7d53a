/*
 * Lets the user choose meeting participants from their secured contacts, plus email addresses
 * typed as chips, and sends them to the server for a meeting passed in through the intent. On
 * create it loads the contacts and marks those already in the meeting (edit mode), appending
 * placeholder entries for participants missing from the contacts. It then sorts the list by name
 * and keeps the full copy in tempContactList, while contactList is what the adapter shows and what
 * search narrows. Selection changes go into tempContactList, and getSelectedMember reads the
 * checked entries from it for both the count label and the add request.
 */
package com.welrolor.securedcomm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.ParticipantsRecyclerAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.AlertDialogListener;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.MeetingParticipantsModel;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.ServerRequests;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.AddParticipantsApiCall;
import com.welrolor.securedcomm.network.apicall.GetSecuredContactsApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.ChipsEditText;
import com.welrolor.securedcomm.utility.DialogCopy;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class AddParticipantsMeetingActivity extends BaseActivity implements View.OnClickListener,
        ChipsEditText.TagsEditListener, ParticipantsRecyclerAdapter.OnItemSelected {


    /**
     * linearLayout is the normal header area; it swaps visibility with mSearchLayout when the
     * search bar is toggled.
     */
    private LinearLayout mainLayout, linearLayout;
    private TextView tvParticipantsCount, tvLinkCreatedCopied;
    private Button btnSearch, mAddButton;
    private ImageView ivSearch;
    private Toolbar toolbar;
    private RecyclerView participantsRecycler;
    private ParticipantsRecyclerAdapter adapter;
    private ChipsEditText chipsEditText;
    private LinearLayout mSearchLayout;
    private EditText etSearchView;
    /**
     * Only the value "EDIT_TYPE" changes behaviour: it preloads participants from the intent and
     * returns the selection as the activity result.
     */
    private String type = "";
    /**
     * Mirrors the current chips of chipsEditText; it is replaced wholesale on every tag change and
     * sent with the add request.
     */
    private ArrayList<String> mailList;
    /**
     * Both lists hold the same Contact objects: tempContactList is the full sorted set,
     * contactList the possibly filtered view bound to the adapter, so a checked flag set through
     * one is seen through the other.
     */
    private ArrayList<Contact> contactList, tempContactList;
    /**
     * Existing participants from the intent; used only to pre-check or add contacts once the
     * contact list arrives.
     */
    private ArrayList<MeetingParticipantsModel> participantsList;
    private ProgressDialog progressDialog;
    private int pkAccount;
    private boolean isSearchShowing = false;
    /**
     * meetingLinkUrl stays "" unless the intent supplies it, and meetingStartTime is the raw value
     * that the Utils date and time helpers format.
     */
    private String meetingLinkUrl = "", meetingId, meetingName, meetingStartTime;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AddParticipantsMeetingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_participants_metting);
        if (Utils.isNetAvailable(this)) {
            // Uses progressDialog and, in the callback, adapter, so both must already be set up by
            // the time onCreate reaches this call.
            callGetFavouriteApi(false);
        } else {
            Toast.makeText(AddParticipantsMeetingActivity.this, "Network not available", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * method to get all view by id
     */
    @Override
    void inItUi() {
        mainLayout = findViewById(R.id.main_layout);
        tvParticipantsCount = findViewById(R.id.tv_participants_count);
        tvLinkCreatedCopied = findViewById(R.id.tv_link_created_copied);
        linearLayout = findViewById(R.id.layout);
        btnSearch = findViewById(R.id.btn_done);
        ivSearch = findViewById(R.id.iv_search);
        mAddButton = findViewById(R.id.add_participants_btn);
        toolbar = findViewById(R.id.toolbar);
        participantsRecycler = findViewById(R.id.participants_recycler);
        mSearchLayout = findViewById(R.id.search_layout);
        etSearchView = (EditText) findViewById(R.id.search_view);
        chipsEditText = findViewById(R.id.et_mails);
        chipsEditText.setTagsListener(this);
        chipsEditText.setTagsWithSpacesEnabled(true);
        progressDialog = DialogUtils.getProgressDialog(this);
        pkAccount = UserPreference.getInstance(this).getPkAccount();
        mailList = new ArrayList<>();
        contactList = new ArrayList<>();
        participantsList = new ArrayList<>();
        tempContactList = new ArrayList<>();
        getDataFromBundle();

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }

        ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.add_participants));


    }

    /**
     * method to get start intent type and meeting data from previous screen
     */
    private void getDataFromBundle() {
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString("TYPE");
            meetingId = getIntent().getExtras().getString("MEETING_ID");
            meetingLinkUrl = getIntent().getExtras().getString("MEETING_LINK_URL");
            meetingName = getIntent().getExtras().getString("MEETING_NAME");
            meetingStartTime = getIntent().getExtras().getString("MEETING_START_TIME");

            // In edit mode the "ParticipantsList" extra is expected to be present, because its
            // contents are added straight into participantsList.
            if (type != null && type.equals("EDIT_TYPE")) {
                participantsList.clear();
                ArrayList<MeetingParticipantsModel> participantsResultArray = getIntent().getExtras().getParcelableArrayList("ParticipantsList");
                participantsList.addAll(participantsResultArray);
            }
        }
    }

    /**
     * set click listener on view and layout
     */
    @Override
    void setListener() {
        tvLinkCreatedCopied.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        etSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hidKeyBoard(AddParticipantsMeetingActivity.this);
                    searchItem(etSearchView.getText().toString().trim());
                    return true;
                }

                return false;
            }
        });
        // adding touch listener into main layout so on pressing o outer layout dismiss keyboard
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hidKeyBoard(AddParticipantsMeetingActivity.this);
                return false;
            }
        });

        // adding touch listener into recycler view so on pressing on recycler view dismiss keyboard
        participantsRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hidKeyBoard(AddParticipantsMeetingActivity.this);
                return false;
            }
        });
    }

    /**
     * method to show hide search bar
     */
    private void showHideSearchBar(boolean isShow) {
        // Search bar and header are shown exclusively: one becomes VISIBLE while the other becomes
        // GONE.
        mSearchLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        linearLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);

        etSearchView.setText("");
        // Closing the search restores the full unfiltered list from tempContactList so that
        // earlier search results do not stay on screen.
        if (!isShow) {
            Utils.hidKeyBoard(AddParticipantsMeetingActivity.this);
            contactList.clear();
            contactList.addAll(tempContactList);
            adapter.notifyDataSetChanged();
        } else {
            etSearchView.requestFocus();
        }
    }

    @Override
    void setData() {
        setAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before finishing, and the event still goes to super
                // afterwards.
                Utils.hideSoftKeyBoard(this);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setAdapter() {
        adapter = new ParticipantsRecyclerAdapter(this, contactList, this);
        participantsRecycler.setLayoutManager(new LinearLayoutManager(this));
        participantsRecycler.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_link_created_copied:
                Utils.hidKeyBoard(AddParticipantsMeetingActivity.this);

                String name = UserPreference.getInstance(this).getStringField("name");

                // The join link is built by appending query parameters directly to meetingLinkUrl,
                // so that URL must already end where parameters can follow. For example, meetingId
                // "42" makes the link end with "&ScMi=42".
                String meetingMsg = name +
                        "  is inviting you to a scheduled SC meeting.\n\n" +
                        "Topic : " + meetingName + "\n" +
                        "Time : " + Utils.getDateInvite(meetingStartTime) + " " + Utils.getTimeFromMilliSec(meetingStartTime) + "\n\n" +
                        "Join SC Meeting : \n" + meetingLinkUrl + "ScAc=0&IsPub=0&Nm=Guest&ScMi=" + meetingId;

                // Only the positive button acts: it passes the whole invite text to
                // Utils.copyString under the label "MeetingLink"; cancel does nothing.
                AlertDialogListener alertDialogListener = new AlertDialogListener() {
                    @Override
                    public void onPositiveResponse() {
                        Utils.copyString(AddParticipantsMeetingActivity.this, "MeetingLink", meetingMsg);
                    }

                    @Override
                    public void onNegativeResponse() {

                    }
                };


                DialogCopy dialog = new DialogCopy(this, "Invite", meetingMsg, "Copy", "Cancel", alertDialogListener);
                if (dialog.getWindow() != null) {
                    dialog.getWindow();
                }

                dialog.show();
                break;

            case R.id.add_participants_btn:
                Utils.hidKeyBoard(AddParticipantsMeetingActivity.this);
                // Sends the checked contacts together with the start time already formatted as
                // date plus time, not the raw meetingStartTime value.
                addParticipantsMeetingApiCall(getSelectedMember(), Utils.getDateInvite(meetingStartTime) + " " + Utils.getTimeFromMilliSec(meetingStartTime));

                break;

            case R.id.iv_search:
                // The flag is flipped only after the call, so the bar is shown when it was hidden
                // and hidden when it was shown.
                this.showHideSearchBar(!isSearchShowing);
                isSearchShowing = !isSearchShowing;
                break;

            case R.id.btn_done:
                Utils.hidKeyBoard(AddParticipantsMeetingActivity.this);
                searchItem(etSearchView.getText().toString().trim());
                break;
        }
    }

    /**
     * Rebuilds contactList from tempContactList by a case-insensitive substring match on the name;
     * an empty query matches every contact. For example, "an" keeps "Anna" and "Dan". The search
     * field is cleared after each search.
     */
    private void searchItem(String charText) {
        Log.d("SearchItem", "" + charText);
        contactList.clear();
        for (int i = 0; i < tempContactList.size(); i++) {
            if (tempContactList.get(i).getName().toLowerCase().contains(charText.toLowerCase())) {
                contactList.add(tempContactList.get(i));
            }
        }
        adapter.notifyDataSetChanged();
        etSearchView.setText("");
    }

    @Override
    public void onTagsChanged(Collection<String> strings) {

        mailList.clear();
        mailList.addAll(strings);
        Log.d("AddParticipants", Arrays.toString(strings.toArray()));
    }

    @Override
    public void onEditingFinished() {

    }


    /**
     * The list parameter holds the selected contacts and the meetingStartTime parameter is the
     * formatted string, which hides the field of the same name. Exceptions thrown while building
     * or dispatching the request are only printed.
     */
    private void addParticipantsMeetingApiCall(final ArrayList<Contact> list, final String meetingStartTime) {
        progressDialog.show();
        try {
            final AddParticipantsApiCall apiCall = new AddParticipantsApiCall(meetingId, mailList, list, meetingStartTime, String.valueOf(pkAccount));

            HttpRequestHandler.getInstance(this).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    DialogUtils.hideProgress(progressDialog);
                    // e == null means the request completed; the server's own result code then
                    // decides success, and only 1005 counts as one.
                    if (e == null) {
                        BaseModel result = (BaseModel) apiCall.getResult();
                        if (result.getCode() == 1005) {
                            // In edit mode the chosen contacts go back to the caller under
                            // "Result", and the shared Utils flag is set. In every case the screen
                            // closes on success.
                            if (type != null && type.equals("EDIT_TYPE")) { // set result data
                                Intent resultIntent = new Intent();
                                resultIntent.putParcelableArrayListExtra("Result", list);
                                setResult(RESULT_OK, resultIntent);
                                Utils.isMeetingDataChanged = true;
                            }
                            finish();
                        } else {
                            // Falls back to a generic invalid-response message when the server
                            // sends no message text.
                            AlertUtils.showToast(AddParticipantsMeetingActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                        }
                    } else {
                        AlertUtils.showToast(AddParticipantsMeetingActivity.this, getString(R.string.alert_invalid_response));
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callGetFavouriteApi(final boolean showProgress) {
        // The dialog is shown whatever showProgress is; that flag is only handed to the API call
        // object.
        progressDialog.show();
        try {
            Syso.print("Callgetcontact happen");
            final GetSecuredContactsApiCall apiCall = new GetSecuredContactsApiCall(String.valueOf(UserPreference.getInstance(getApplicationContext()).getPkAccount()), showProgress);

            HttpRequestHandler.getInstance(this).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    DialogUtils.hideProgress(progressDialog);
                    if (e == null) {
                        ServerResponseList result = (ServerResponseList) apiCall.getResult();
                        // Only result code 2023 is accepted as a contact list; any other code
                        // shows the server message or the generic alert.
                        if (result.getCode() == 2023) {
                            Syso.print("Callgetcontact " + result.getData());

                            ArrayList<Contact> getAllList = (ArrayList<Contact>) result.getData();
                            contactList.clear();
                            contactList.addAll(getAllList);

                            // Each existing participant is matched against the contacts by
                            // pkAccount. A match is checked in place; otherwise a placeholder
                            // contact is appended, named "You" when it is the current account. For
                            // example, participants with accounts 5 and 9 and contacts with
                            // accounts 5 and 7 give a checked 5, an unchecked 7 and an added,
                            // checked 9.
                            for (int i = 0; i < participantsList.size(); i++) {
                                boolean isFound = false;
                                for (int j = 0; j < contactList.size(); j++) {
                                    if (participantsList.get(i).getPkAccount() == contactList.get(j).getPkAccount()) {
                                        contactList.get(j).setChecked(true);
                                        contactList.get(j).setIsSelected(1);
                                        isFound = true;
                                        break;
                                    }
                                }
                                if (!isFound) {
                                    Contact contact = new Contact();
                                    contact.setChecked(true);
                                    contact.setIsSelected(1);
                                    contact.setPkAccount(participantsList.get(i).getPkAccount());
                                    contact.setImageURL(participantsList.get(i).getImageUrl());
                                    contact.setName(participantsList.get(i).getPkAccount() == pkAccount ? "You" : participantsList.get(i).getName());
                                    contactList.add(contact);
                                }
                            }

                            // Sorting case-insensitively by name happens after the placeholders
                            // are added, so they are interleaved with the real contacts rather
                            // than left at the end.
                            Collections.sort(contactList, new Comparator<Contact>() {
                                @Override
                                public int compare(Contact lhs, Contact rhs) {
                                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                                }
                            });

                            // tempContactList is refilled only here, so it becomes the master copy
                            // that search filters from and that selection and counting read.
                            tempContactList.clear();
                            tempContactList.addAll(contactList);
                            adapter.notifyDataSetChanged();

                            // The count is taken over tempContactList, so in the example above it
                            // reads "Participants: 2".
                            tvParticipantsCount.setText("Participants: " + getSelectedMember().size());
                        } else {
                            AlertUtils.showToast(AddParticipantsMeetingActivity.this, TextUtils.isEmpty(result.getMessage()) ? getString(R.string.alert_invalid_response) : result.getMessage());
                        }
                    } else {
                        AlertUtils.showToast(AddParticipantsMeetingActivity.this, getString(R.string.alert_invalid_response));
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * id is matched against pkAccount. The loop does not stop at the first match, so every entry
     * with that account is updated. Because contactList shares the same objects, the displayed
     * rows reflect the change even while filtered.
     */
    @Override
    public void onItemSelected(int id, boolean isChecked) {
        for (int i = 0; i < tempContactList.size(); i++) {
            if (tempContactList.get(i).getPkAccount() == id) {
                tempContactList.get(i).setChecked(isChecked);
            }
        }
        tvParticipantsCount.setText("Participants: " + getSelectedMember().size());
    }

    /**
     * Returns a new list built on each call, in the sorted order of tempContactList, so the result
     * does not depend on the current search filter.
     */
    public ArrayList<Contact> getSelectedMember() {
        ArrayList<Contact> temp = new ArrayList<>();
        for (int i = 0; i < tempContactList.size(); i++) {
            if (tempContactList.get(i).isChecked()) {
                temp.add(tempContactList.get(i));
            }
        }

        return temp;
    }

    private String getMeetingLinkUrl() {
        // The link joins the server base URL, the meeting page and the fixed guest query with the
        // meeting id appended last.
        return ServerRequests.getBaseUrl(this) + "InitiateMeeting.aspx?ScAc=0&IsPub=0&Nm=Guest&ScMi=" + meetingId;
    }

}
