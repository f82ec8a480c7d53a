/*
 * Shows one meeting fetched by the id passed in the start intent. setData sets up the toolbar and
 * participant list, then, after a connectivity check, requests the meeting details. The response
 * fills the text views and the participant list, and sets the join button's label, colour and the
 * isMeetingReady flag. onClick uses the loaded meetingModel and meetingUrl to join, edit or build
 * an invite. A successful join request stores the returned token on the model and opens the
 * meeting screen; coming back from the edit or meeting screen requests the details again so the
 * screen shows any change.
 */
package com.welrolor.securedcomm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.adapter.MeetingParticipantsAdapter;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.interfacemodel.AlertDialogListener;
import com.welrolor.securedcomm.interfacemodel.PingCallback;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.model.MeetingParticipantsModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.ServerRequests;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.JoinMeetingApiCall;
import com.welrolor.securedcomm.network.apicall.MeetingDetailsApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.DialogCopy;
import com.welrolor.securedcomm.utility.Utils;

import java.util.ArrayList;

public class MeetingDetailsActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView tvMeetingName, tvStartDate, tvEndDate, tvMeetingDetails, tvLinkCopy;
    /**
     * The adapter is built over this list; responses clear and refill it in place and then call
     * notifyDataSetChanged, so the shown rows follow its contents.
     */
    private ArrayList<MeetingParticipantsModel> participantsModelArrayList = new ArrayList<>();
    private MeetingParticipantsAdapter meetingParticipantsAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Extra key shared by getStartIntent and setData; both must use the same key or the id read
     * back is null.
     */
    private static final String KEY_MEETING_ID = "MEETING_ID";
    private String meetingId;
    /**
     * Last details response; null until the first request completes, which is why the invite click
     * checks it before use.
     */
    private MeetingModel meetingModel;
    /**
     * Gates the join button in onClick; it starts true, and a details load sets it false only for
     * a non-presenter when the meeting is not active.
     */
    private boolean isMeetingReady = true;
    /**
     * Set from the details response; the invite text appends query parameters straight onto it.
     */
    private String meetingUrl = "";

    @Override
    void inItUi() {
        recyclerView = findViewById(R.id.rv_meeting_list);
        tvMeetingName = findViewById(R.id.tv_meeting_name);
        tvStartDate = findViewById(R.id.tv_start_time);
        tvEndDate = findViewById(R.id.tv_end_time);
        tvMeetingDetails = findViewById(R.id.meeting_description);
        tvLinkCopy = findViewById(R.id.tv_link_created_copied);

    }

    @Override
    void setListener() {
        findViewById(R.id.btn_join).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        // Lets a long description scroll inside its own view; this needs tvMeetingDetails from
        // inItUi, so inItUi has to run before this.
        tvMeetingDetails.setMovementMethod(new ScrollingMovementMethod());
        tvLinkCopy.setOnClickListener(this);
    }

    @Override
    void setData() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.header_title);
        title.setText("Meeting Details");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Kept in a field because the details reload in onActivityResult and the edit intent both
        // reuse it.
        meetingId = getIntent().getStringExtra(KEY_MEETING_ID);
        this.meetingParticipantsAdapter = new MeetingParticipantsAdapter(this, this.participantsModelArrayList);
        linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        this.recyclerView.setAdapter(this.meetingParticipantsAdapter);
        checkInternetNew(new PingCallback() {

            @Override
            public void success() {
                // Posted to the UI thread because the request shows a progress dialog and its
                // callback updates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMeetingDetailsApiCall(meetingId);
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

    /**
     * setData reads the meeting id only from the KEY_MEETING_ID extra, so callers should start
     * this screen through this intent.
     */
    public static Intent getStartIntent(Context context, String meetingId) {
        Intent intent = new Intent(context, MeetingDetailsActivity.class);
        intent.putExtra(KEY_MEETING_ID, meetingId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metting_details);
    }

    /**
     * Fetches the meeting for the current account and branches on the response code: 2098 fills
     * the screen, 2096 empties the participant list and shows the message, any other code only
     * shows the message, and a transport exception shows the generic invalid-response text. The
     * server message is preferred, falling back to alert_invalid_response when it is empty.
     */
    private void getMeetingDetailsApiCall(String meetingId) {
        try {
            showProgressDialog();
            final MeetingDetailsApiCall apiCall = new MeetingDetailsApiCall(UserPreference.getInstance(this).getPkAccountString(), meetingId);
            HttpRequestHandler.getInstance(this).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception exception) {
                    // Dismissed first so the dialog closes on every outcome, including failures.
                    dismissProgressDialog();
                    if (exception == null) {
                        meetingModel = (MeetingModel) apiCall.getResult();
                        switch (meetingModel.getCode()) {


                            case 2096:
                                participantsModelArrayList.clear();
                                meetingParticipantsAdapter.notifyDataSetChanged();
                                AlertUtils.showToast(MeetingDetailsActivity.this, TextUtils.isEmpty(meetingModel.getMessage()) ? getString(R.string.alert_invalid_response) : meetingModel.getMessage());
                                break;

                            case 2098:
                                participantsModelArrayList.clear();
                                // Clearing before addAll replaces the rows rather than appending,
                                // so repeated reloads after edits don't duplicate participants.
                                participantsModelArrayList.addAll(meetingModel.getParticipantsModels());
                                meetingParticipantsAdapter.notifyDataSetChanged();
                                tvStartDate.setText(Utils.getTimeFromMilliSec(meetingModel.getMeetingStartTimeStamp()));
                                tvEndDate.setText(Utils.getDateForMeeting(meetingModel.getMeetingStartTimeStamp()));
                                tvMeetingName.setText(meetingModel.getMeetingName());
                                tvMeetingDetails.setText(meetingModel.getMeetingDescription());
                                // Presenter check by account id. For the presenter the button is
                                // always red with white text; it reads JOIN when
                                // getIsMeetingActive() is 1 and Launch Meeting otherwise, and in
                                // the inactive case isMeetingReady keeps its previous value, so a
                                // presenter can still press it.
                                if (meetingModel.getMeetingPresenterId() == UserPreference.getInstance(MeetingDetailsActivity.this).getPkAccount()) {
                                    if (meetingModel.getIsMeetingActive() == 1) {
                                        ((Button) findViewById(R.id.btn_join)).setText("JOIN");
                                        isMeetingReady = true;

                                    } else {
                                        ((Button) findViewById(R.id.btn_join)).setText("Launch Meeting");
                                    }
                                    ((Button) findViewById(R.id.btn_join)).setBackground(getResources().getDrawable(R.drawable.join_red));
                                    ((Button) findViewById(R.id.btn_join)).setTextColor(getResources().getColor(R.color.white));
                                } else {
                                    // For everyone else an active meeting gives a red JOIN button
                                    // and enables joining; any other value shows black text on the
                                    // plain background and sets isMeetingReady false, so onClick
                                    // shows meeting_not_started instead.
                                    if (meetingModel.getIsMeetingActive() == 1) {
                                        isMeetingReady = true;
                                        ((Button) findViewById(R.id.btn_join)).setText("JOIN");
                                        ((Button) findViewById(R.id.btn_join)).setBackground(getResources().getDrawable(R.drawable.join_red));
                                        ((Button) findViewById(R.id.btn_join)).setTextColor(getResources().getColor(R.color.white));
                                    } else {
                                        ((Button) findViewById(R.id.btn_join)).setBackground(getResources().getDrawable(R.drawable.back_btn_join));
                                        ((Button) findViewById(R.id.btn_join)).setTextColor(getResources().getColor(R.color.black));
                                        isMeetingReady = false;
                                    }

                                }
                                // Only the meeting's creator sees the edit control, and the
                                // creator can differ from the presenter.
                                if (meetingModel.getMeetingCreatorId() == UserPreference.getInstance(MeetingDetailsActivity.this).getPkAccount()) {
                                    findViewById(R.id.tv_edit).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.tv_edit).setVisibility(View.GONE);
                                }

                                meetingUrl = meetingModel.getMeetingUrl();
                                break;

                            default:
                                AlertUtils.showToast(MeetingDetailsActivity.this, TextUtils.isEmpty(meetingModel.getMessage()) ? getString(R.string.alert_invalid_response) : meetingModel.getMessage());
                                break;
                        }
                    } else {
                        AlertUtils.showToast(MeetingDetailsActivity.this, getString(R.string.alert_invalid_response));
                    }
                }
            },false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Two checks in order: the meeting must be ready as of the last details load, then the
            // network must be available, before any join request is sent.
            case R.id.btn_join:
                if (isMeetingReady) {
                    if (Utils.isNetAvailable(this)) {
                        joinMeetingApiCall();
                    } else {
                        Toast.makeText(this, getString(R.string.alert_no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.meeting_not_started), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_edit:
                // Opens the create screen in edit mode with the id and the loaded model; request
                // code 1003 lets onActivityResult reload the details when the edit reports
                // success.
                Intent intent = CreateMeetingActivity.getStartIntent(this);
                Bundle bundle = new Bundle();
                bundle.putString("TYPE", "EDIT_TYPE");
                bundle.putString("MEETING_ID", meetingId);

                bundle.putParcelable("MeetingModel", meetingModel);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1003);
                break;
            case R.id.tv_link_created_copied:
                // There is nothing to invite to before the details have loaded.
                if (meetingModel == null) {
                    break;
                }

                // Builds the invite from the stored user name, the meeting name, the date and time
                // taken from the start timestamp, and a guest link. For example, with meeting id
                // 42 the text ends in ScAc=0&IsPub=0&Nm=Guest&ScMi=42, appended to meetingUrl with
                // no separator added.
                String meetingMsg = UserPreference.getInstance(MeetingDetailsActivity.this).getStringField("name") + "  is inviting you to a scheduled SC meeting.\n" +
                        "\n" +
                        "Topic : " + meetingModel.getMeetingName() + "\n" +
                        "Time : " + Utils.getDateInvite(meetingModel.getMeetingStartTimeStamp()) + " " + Utils.getTimeFromMilliSec(meetingModel.getMeetingStartTimeStamp()) + "\n" +
                        "\n" +
                        "Join SC Meeting : \n" +
                        meetingUrl + "ScAc=0&IsPub=0&Nm=Guest&ScMi=" + meetingModel.getPkMeetingId();

                DialogCopy dialogCopy = new DialogCopy(this, "Invite", meetingMsg, "Copy", "Cancel", new AlertDialogListener() {
                    @Override
                    public void onPositiveResponse() {
                        // Copies the whole invite message, not just the link, under the clip label
                        // MeetingLink.
                        Utils.copyString(MeetingDetailsActivity.this, "MeetingLink", meetingMsg);
                    }

                    @Override
                    public void onNegativeResponse() {

                    }
                });
                dialogCopy.getWindow();
                dialogCopy.show();
                break;

        }
    }

    /**
     * Builds a guest link from the server base URL, using the id from the intent rather than from
     * the loaded model.
     */
    private String getMeetingLinkUrl() {
        return ServerRequests.getBaseUrl(this) + "InitiateMeeting.aspx?ScAc=0&IsPub=0&Nm=Guest&ScMi=" + meetingId;
    }

    /**
     * Needs meetingModel to be loaded; it compares the presenter id with the signed-in account.
     */
    private boolean isPresenter() {
        return meetingModel.getMeetingPresenterId() == UserPreference.getInstance(this).getPkAccount();
    }

    /**
     * Sends the account, the meeting id, the presenter flag ("1" or "0") and the session id from
     * the loaded model. Code 1001 stores the token the call returned on meetingModel and starts
     * the meeting screen with request code 10008; any other code, or an exception, shows a message
     * instead.
     */
    private void joinMeetingApiCall() {
        showProgressDialog();

        try {
            JoinMeetingApiCall joinMeetingApiCall = new JoinMeetingApiCall(UserPreference.getInstance(this).getPkAccountString(), meetingModel.getPkMeetingId(), isPresenter() ? "1" : "0", meetingModel.getSessionId());

            final JoinMeetingApiCall finalJoinMeetingApiCall = joinMeetingApiCall;
            HttpRequestHandler.getInstance(this).executeRequest(joinMeetingApiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception exception) {
                    dismissProgressDialog();

                    if (exception == null) {
                        BaseModel baseModel = (BaseModel) finalJoinMeetingApiCall.getResult();
                        switch (baseModel.getCode()) {
                            case 1001:
                                meetingModel.setToken(finalJoinMeetingApiCall.getToken());
                                startActivityForResult(MeetingStartActivity.getStartIntent(MeetingDetailsActivity.this, meetingModel), 10008);
                                break;
                            default:
                                AlertUtils.showToast(MeetingDetailsActivity.this, TextUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.alert_invalid_response) : baseModel.getMessage());
                                break;
                        }

                    } else {
                        AlertUtils.showToast(MeetingDetailsActivity.this, getString(R.string.alert_invalid_response));
                    }
                }
            },false);
        } catch (Exception e) {
            // Closes the progress dialog shown above when building or sending the request throws.
            dismissProgressDialog();
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1003 comes from the edit screen and reloads only when it returns RESULT_OK with Result
        // true; 10008 comes from the meeting screen and always reloads, whatever the result code.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("Result", false)) {
                    getMeetingDetailsApiCall(meetingId);
                }
            }
        } else if (requestCode == 10008) {
            getMeetingDetailsApiCall(meetingId);
        }
    }
}
