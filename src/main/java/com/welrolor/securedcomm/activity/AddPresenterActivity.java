/*
 * Lets the user pick one presenter for an existing meeting from their secured contacts and send
 * that choice to the server. BaseActivity's setContentView runs inItUi, setListener and setData,
 * which read the meeting and the current presenter from the intent and bind the shared contactList
 * to the adapter. onCreate then checks connectivity and loads the contacts, adds the user as
 * "You", and checks or appends the current presenter. Adapter selections through onSelected set
 * the id and presenterData that the add button sends with CreateMeetingApiCall, and on success
 * presenterData is returned to the caller under "Result".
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
import com.welrolor.securedcomm.adapter.AddPresenterAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.model.MeetingParticipantsModel;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.CreateMeetingApiCall;
import com.welrolor.securedcomm.network.apicall.GetSecuredContactsApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.DialogUtils;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

public class AddPresenterActivity extends BaseActivity implements View.OnClickListener, AddPresenterAdapter.OnSelectedPresenter {

    private ImageView ivSearch;
    private EditText etSearchView;
    private Button btnSearch;
    private RecyclerView participantsRecycler;
    private Button mAddButton;
    private Toolbar toolbar;
    private ArrayList<Contact> contactList;
    private AddPresenterAdapter adapter;
    /**
     * Private dialog from DialogUtils that hides BaseActivity's protected progressDialog field of
     * the same name, so BaseActivity's showProgressDialog and dismissProgressDialog act on a
     * different dialog from the one this class shows and hides.
     */
    private ProgressDialog progressDialog;
    private LinearLayout mSearchLayout;
    /**
     * Tracks whether the search bar is visible. It starts false and only the search icon flips it,
     * after showHideSearchBar has been given its negation.
     */
    private boolean isSearchShowing = false;
    private MeetingModel meetingModel;
    /**
     * The current presenter. It comes first from the "PresenterData" extra, and each non-null
     * contact reported to onSelected replaces it. It decides which row starts checked and is what
     * gets returned on success.
     */
    private MeetingParticipantsModel presenterData;
    /**
     * Id sent as the presenter. It stays null until the adapter reports a selection, and while it
     * is null or empty the add button only shows a toast.
     */
    private String selectedPresenterId;
    /**
     * Read once in inItUi and sent as the account with the CreateMeetingApiCall request.
     */
    private String pkAccount;

    /**
     * Carries no extras. Callers add the "PresenterData" and "MeetingModel" parcelables, which
     * getDataFromBundle reads and which the contact load and the add button both use.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, AddPresenterActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_presenter_meeting);
        // Runs after setContentView has built the views, the adapter and the progress dialog,
        // because the contact load shows that dialog and refills the adapter's list.
        checkNetAndCallGetContactApi(false);
    }

    @Override
    void inItUi() {
        btnSearch = findViewById(R.id.btn_done);
        ivSearch = findViewById(R.id.iv_search);
        mAddButton = findViewById(R.id.add_presenter_btn);
        toolbar = findViewById(R.id.toolbar);
        participantsRecycler = findViewById(R.id.presenter_recycler);
        mSearchLayout = findViewById(R.id.search_layout);
        etSearchView = findViewById(R.id.search_view);

        // Created here before setData hands it to the adapter. It is only ever cleared and
        // refilled in place, never reassigned, so the instance given to the adapter in setAdapter
        // stays the one that is refreshed.
        contactList = new ArrayList<>();
        pkAccount = UserPreference.getInstance(this).getPkAccountString();
        progressDialog = DialogUtils.getProgressDialog(this);

        getDataFromBundle();

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }
    }

    private void getDataFromBundle() {
        if (getIntent().getExtras() != null) {
            presenterData = getIntent().getExtras().getParcelable("PresenterData");
            meetingModel = getIntent().getExtras().getParcelable("MeetingModel");
        }
    }

    @Override
    void setListener() {
        mAddButton.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        // The keyboard's search action does the same as the done button: it hides the keyboard and
        // passes the trimmed text to searchItem. Only IME_ACTION_SEARCH is consumed, and other
        // actions return false.
        etSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hidKeyBoard(AddPresenterActivity.this);
                    searchItem(etSearchView.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void showHideSearchBar(boolean show) {
        mSearchLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The text is cleared both on showing and on hiding, so each opening of the bar starts
        // empty.
        etSearchView.setText("");
        if (!show) {
            Utils.hidKeyBoard(this);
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
        // The back arrow closes the screen without setting a result, and the event is still passed
        // to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyBoard(this);
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    private void setAdapter() {
        adapter = new AddPresenterAdapter(this, contactList, this);
        participantsRecycler.setLayoutManager(new LinearLayoutManager(this));
        participantsRecycler.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_done:
                Utils.hidKeyBoard(this);
                searchItem(etSearchView.getText().toString().trim());
                break;
            case R.id.iv_search:
                // showHideSearchBar gets the new state before the flag flips. For example, while
                // the bar is hidden (false) it is shown with true, and then the flag becomes true.
                showHideSearchBar(!isSearchShowing);
                isSearchShowing = !isSearchShowing;
                break;
            case R.id.add_presenter_btn:
                // A null id and an empty id both count as nothing picked, so until onSelected has
                // stored an id only the toast is shown.
                if (selectedPresenterId != null && !selectedPresenterId.isEmpty()) {
                    // The start and the end are the meeting's timestamps as a date and a 24-hour
                    // time joined by a space. The same strings are sent as text and converted to
                    // UTC milliseconds.
                    String startDate = Utils.getDateFromMilli(meetingModel.getMeetingStartTimeStamp()) + " "
                            + Utils.getTimeFromMilli24hr(meetingModel.getMeetingStartTimeStamp());
                    String endDate = Utils.getDateFromMilli(meetingModel.getMeetingEndTimeStamp()) + " "
                            + Utils.getTimeFromMilli24hr(meetingModel.getMeetingEndTimeStamp());
                    long startUtc = Utils.getMillisecondInUtcCreate(startDate);
                    long endUtc = Utils.getMillisecondInUtcCreate(endDate);
                    addPresenterMeetingApiCall(selectedPresenterId, startDate, endDate, startUtc, endUtc);
                } else {
                    Toast.makeText(AddPresenterActivity.this, "Please select member", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void searchItem(String toString) {
        Log.d("SearchItem", toString + "");
    }

    /*GET CONTACT API*/
    public void checkNetAndCallGetContactApi(final boolean isFavourite) {
        // The ping result arrives through the callback. On success the work moves to the UI thread
        // before loading, because the load shows the dialog and updates the adapter. On failure
        // nothing is loaded and the list stays as it was.
        checkInternetNew(new PingCallback() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callGetFavouriteApi(isFavourite);
                    }
                });
            }

            @Override
            public void fail() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void callGetFavouriteApi(final boolean isFavourite) {
        progressDialog.show();
        try {
            Syso.print("Callgetcontact happen");
            // The isFavourite flag goes straight into the request, and onCreate asks with false.
            final GetSecuredContactsApiCall getSecuredContactsApiCall = new GetSecuredContactsApiCall(String.valueOf(UserPreference.getInstance(getApplicationContext()).getPkAccount()), isFavourite);
            HttpRequestHandler.getInstance(this).executeRequest(getSecuredContactsApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    DialogUtils.hideProgress(progressDialog);
                    // When the request throws, the dialog is hidden and nothing else happens. Only
                    // a result with code 2023 rebuilds the list; any other code shows the server's
                    // message as a toast, or the invalid-response string if that message is empty.
                    if (e == null) {
                        final ServerResponseList result = (ServerResponseList) getSecuredContactsApiCall.getResult();

                        if (result.getCode() == 2023) {
                            Syso.print("Callgetcontact " + result.getData());
                            ArrayList<Contact> list = result.getData();

                            boolean isAlreadyExist = false;
                            // Server contacts come first, then the user's own entry named "You",
                            // so that entry also takes part in the presenter match below.
                            contactList.clear();
                            contactList.addAll(list);
                            // Add the current user to the list
                            Contact selfContact = new Contact();
                            selfContact.setPkAccount(UserPreference.getInstance(AddPresenterActivity.this).getPkAccount());
                            selfContact.setImageURL(UserPreference.getInstance(AddPresenterActivity.this).getStringField("profileImage"));
                            selfContact.setName("You");
                            contactList.add(selfContact);

                            // Only the first entry whose pkAccount equals the presenter's is
                            // checked. For example, with contacts 5 and 7 plus self 9, presenter 7
                            // checks the second row. Presenter 12 matches none, so a checked row
                            // for 12 is appended and the list grows to 4.
                            for (int i = 0; i < contactList.size(); i++) {
                                if (presenterData.getPkAccount() == (contactList.get(i).getPkAccount())) {
                                    contactList.get(i).setChecked(true);
                                    isAlreadyExist = true;
                                    break;
                                }
                            }

                            if (!isAlreadyExist) {
                                Contact newContact = new Contact();
                                newContact.setChecked(true);
                                newContact.setPkAccount(presenterData.getPkAccount());
                                newContact.setImageURL(presenterData.getImageUrl());
                                newContact.setName(presenterData.getName());
                                contactList.add(newContact);
                            }

                            // A single full refresh after all additions, since both the size of
                            // the list and the checked states have changed.
                            adapter.notifyDataSetChanged();
                        } else {
                            String fault = !TextUtils.isEmpty(result.getMessage()) ? result.getMessage() : getString(R.string.alert_invalid_response);
                            AlertUtils.showToast(AddPresenterActivity.this, fault);
                        }

                    }
                }
            }, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Add Presenter API*/
    private void addPresenterMeetingApiCall(String participantId, String startTime, String endTime, long startTimeStamp, long EndTimeStamp) {
        progressDialog.show();
        try {
            // Sends the existing meeting's id, name, creator id (turned into a string) and
            // description again, together with the account, the chosen presenter id and both forms
            // of the times.
            final CreateMeetingApiCall apiCall = new CreateMeetingApiCall(meetingModel.getPkMeetingId(), pkAccount, meetingModel.getMeetingName(), participantId, meetingModel.getMeetingCreatorId() + "", startTime, endTime, startTimeStamp, EndTimeStamp, meetingModel.getMeetingDescription());
            HttpRequestHandler.getInstance(this).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    DialogUtils.hideProgress(progressDialog);
                    if (e == null) {
                        BaseModel commonApiModel = (BaseModel) apiCall.getResult();

                        // Only code 1003 counts as success. It sets the static
                        // Utils.isMeetingDataChanged flag, then returns presenterData, the last
                        // contact selected, under "Result" with RESULT_OK and closes the screen.
                        if (commonApiModel.getCode() == 1003) {
                            Utils.isMeetingDataChanged = true;

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("Result", presenterData);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            String fault = !TextUtils.isEmpty(commonApiModel.getMessage()) ? commonApiModel.getMessage() : getString(R.string.alert_invalid_response);
                            AlertUtils.showToast(AddPresenterActivity.this, fault);
                        }
                    } else {
                        // Unlike the contact load, a request exception here does show the
                        // invalid-response toast.
                        AlertUtils.showToast(AddPresenterActivity.this, getString(R.string.alert_invalid_response));
                    }

                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter on each pick. The add button becomes visible and the id is stored even
     * when contact is null; in that case presenterData keeps its earlier value.
     */
    @Override
    public void onSelected(String pkAccountString, Contact contact) {
        mAddButton.setVisibility(View.VISIBLE);
        selectedPresenterId = pkAccountString;
        if (contact != null) {
            // Copies the picked contact into a new participant model, so the "Result" extra has
            // the same type as the "PresenterData" extra that came in.
            MeetingParticipantsModel participantsModel = new MeetingParticipantsModel();
            participantsModel.setPkAccount(contact.getPkAccount());
            participantsModel.setImageUrl(contact.getImageURL());
            participantsModel.setName(contact.getName());
            presenterData = participantsModel;
        }
    }
}
