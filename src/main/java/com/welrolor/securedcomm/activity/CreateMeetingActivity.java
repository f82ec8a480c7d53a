/*
 * Screen for creating a meeting or, when started with TYPE set to EDIT_TYPE and a MeetingModel
 * extra, editing an existing one. Each chosen date and time is kept twice: as display text in the
 * views and as formatted strings in meetingDate, startTime and endTime, and the strings are what
 * gets sent. Submitting checks the form, sends a CreateMeetingApiCall and, on response code 1003,
 * either returns to the caller (edit) or opens AddParticipantsMeetingActivity for the new meeting
 * (create). In edit mode two child screens can replace the participants and the presenter, and
 * isStatusChanges is returned to the caller on back or after a successful edit.
 */
package com.welrolor.securedcomm.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.MeetingCreatedModel;
import com.welrolor.securedcomm.model.MeetingModel;
import com.welrolor.securedcomm.model.MeetingParticipantsModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.CreateMeetingApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.CircleTransform;
import com.welrolor.securedcomm.utility.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;

public class CreateMeetingActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RelativeLayout presenterLayout;
    private LinearLayout participantMainLayout, participantLay;
    private TextView tvParticipantsCount,tvPresenterName;
    private ImageView ivPresenterProfile;
    private EditText etTitle;
    private EditText etAgenda;
    private TextView tvDate;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private Button btnCreate;
    /**
     * Mode flag read from the TYPE extra; only the exact value EDIT_TYPE selects edit mode, and
     * anything else, including null, means create mode.
     */
    private String type = "";
    /**
     * These three strings are the values actually sent to the server; they are set only by
     * setMeetingData and the picker callbacks, never read back from the views, so they stay empty
     * until one of those runs.
     */
    private String meetingDate = "";
    private String startTime = "";
    private String endTime = "";
    private String pkAccount;
    private String presenterId;
    private MeetingModel meetingModel;
    /**
     * Sent as the meeting id in every request; it stays "0" in create mode and becomes the model's
     * id in edit mode.
     */
    private String meetingId = "0";
    /**
     * Becomes true after a successful child screen or a successful edit, and is returned under the
     * Result extra so the caller can tell whether to refresh.
     */
    private boolean isStatusChanges = false;
    private MeetingParticipantsModel presenterData;
    /**
     * Participants shown and counted on this screen; filled from the edited meeting or replaced
     * wholesale by the participant picker's result.
     */
    private ArrayList<MeetingParticipantsModel> participants;

    /**
     * Carries no extras; a caller wanting edit mode must add TYPE=EDIT_TYPE and a MeetingModel
     * parcelable itself.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, CreateMeetingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the findViewById lookups in inItUi depend on this layout
        // already being in place.
        setContentView(R.layout.activity_create_meeting);
    }

    @Override
    void inItUi() {
        presenterLayout = (RelativeLayout) findViewById(R.id.presenter_layout);
        participantMainLayout = (LinearLayout) findViewById(R.id.participant_layout);
        participantLay = (LinearLayout) findViewById(R.id.ll_participants);
        tvParticipantsCount = (TextView)findViewById(R.id.tv_participants_count);
        ivPresenterProfile = (ImageView)findViewById(R.id.iv_presenter_profile);
        tvPresenterName = (TextView)findViewById(R.id.tv_presenter_name);
        etTitle = (EditText) findViewById(R.id.et_title);
        etAgenda = (EditText) findViewById(R.id.et_agenda);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        btnCreate = (Button) findViewById(R.id.create_meeting_btn);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Read before getDataFromBundle so the account is known when the form is prefilled and
        // later used as both creator fields of the request.
        pkAccount = UserPreference.getInstance(this).getPkAccountString();

        // Created before getDataFromBundle because setMeetingData clears and fills this list;
        // without it the edit path would throw.
        participants = new ArrayList<>();

        // Has to run after the views above are found, since setMeetingData writes directly into
        // etTitle, tvDate and the presenter views.
        getDataFromBundle();

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
        }

        // Only edit mode shows the participant and presenter section; in create mode people are
        // added on the next screen after the meeting exists.
        if (type !=null && type.equals("EDIT_TYPE")){
            ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.edit_meeting_details));
            participantMainLayout.setVisibility(View.VISIBLE);
            btnCreate.setText("Update");

        }else {
            ((TextView) findViewById(R.id.header_title)).setText(getString(R.string.tv_create_meeting));
            participantMainLayout.setVisibility(View.GONE);
            btnCreate.setText("Create Meeting");

        }
    }

    @Override
    void setData() {

    }

    private void getDataFromBundle(){
        if (getIntent().getExtras()!=null){

            type = getIntent().getExtras().getString("TYPE");
            if (type != null && type.equals("EDIT_TYPE")){
                meetingModel = getIntent().getExtras().getParcelable("MeetingModel");
                if (meetingModel!=null){
                    meetingId = meetingModel.getPkMeetingId();
                    setMeetingData();
                }
            }
        }
    }

    /**
     * Prefills the form from meetingModel and derives the participant list and presenter from its
     * participants. endTime is not taken from the model; it stays empty unless the end time picker
     * is used.
     */
    private void setMeetingData() {
        meetingDate = Utils.getDateFromMilli(meetingModel.getMeetingStartTimeStamp());
        startTime = Utils.getTimeFromMilli24hr(meetingModel.getMeetingStartTimeStamp());

        etTitle.setText(meetingModel.getMeetingName());
        tvDate.setText(Utils.getDateForMeeting(meetingModel.getMeetingStartTimeStamp()));
        tvStartTime.setText(Utils.getTimeFromMilliSec(meetingModel.getMeetingStartTimeStamp()));
        etAgenda.setText(meetingModel.getMeetingDescription());
        participants.clear();
        ArrayList<MeetingParticipantsModel> participantsModels = meetingModel.getParticipantsModels();

        // Keeps entries whose view type is 1 and role type is non-zero; the presenter (role 1)
        // passes this test too, so it is counted among the participants.
        for (int i = 0; i < participantsModels.size(); i++){
            if (participantsModels.get(i).getViewType() == 1){
                if (participantsModels.get(i).getRoleType() != 0){
                    participants.add(participantsModels.get(i));
                }
            }
        }

        // Picks the presenter as an entry with view type 1 and role type 1; if several match, the
        // last one wins. If none match, presenterData stays null and the presenter views are left
        // as they are.
        for (int i = 0; i < participantsModels.size(); i++){
            if (participantsModels.get(i).getViewType() == 1){
                if (participantsModels.get(i).getRoleType() == 1){
                    presenterData = participantsModels.get(i);
                }
            }
        }

        tvParticipantsCount.setText(""+participants.size());

        if (presenterData!=null){

            // The presenter's account is compared with the signed-in account so the current user
            // sees "You" instead of their own name.
            if (presenterData.getPkAccount() == UserPreference.getInstance(this).getPkAccount()){
                tvPresenterName.setText("You");
            }else {
                tvPresenterName.setText(presenterData.getName());
            }
            presenterId = ""+presenterData.getPkAccount();

            String presenterImg = presenterData.getImageUrl();
            if (!TextUtils.isEmpty(presenterImg)){
                Picasso.get().load(presenterImg)
                        .transform(new CircleTransform())
                        .into(ivPresenterProfile, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // Falls back to the bundled profile image when the presenter's
                                // picture cannot be loaded.
                                ivPresenterProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                            }
                        });
            }
        }
    }

    @Override
    void setListener() {
        tvDate.setOnClickListener(this);
        btnCreate.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        participantLay.setOnClickListener(this);
        presenterLayout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_participants:
                // Dereferences meetingModel for the link, name and start time, so this branch
                // relies on data that only edit mode provides. Request code 1001 routes the picked
                // contacts back to onActivityResult.
                Intent intent = AddParticipantsMeetingActivity.getStartIntent(this);
                Bundle b = new Bundle();
                b.putString("TYPE", "EDIT_TYPE");
                b.putString("MEETING_ID", meetingId);
                b.putString("MEETING_LINK_URL", meetingModel.getMeetingUrl());
                b.putString("MEETING_NAME", meetingModel.getMeetingName());
                b.putString("MEETING_START_TIME", meetingModel.getMeetingStartTimeStamp());
                b.putParcelableArrayList("ParticipantsList", participants);

                intent.putExtras(b);
                startActivityForResult(intent, 1001);
                break;

            // Also only in edit mode: AddPresenterActivity reads both extras.
            case R.id.presenter_layout:
                Intent presenterIntent = AddPresenterActivity.getStartIntent(this);
                presenterIntent.putExtra("PresenterData", presenterData);
                presenterIntent.putExtra("MeetingModel", meetingModel);
                startActivityForResult(presenterIntent, 1002);
                break;

            // Both branches build the same payload: date and time joined by one space for the
            // start and end strings, the start also converted to UTC milliseconds, and reminder
            // time fixed at 0. They differ only in who becomes presenter.
            case R.id.create_meeting_btn:
                Utils.hidKeyBoard(this);
                if (isValid()) {
                    if (type !=null && type.equals("EDIT_TYPE")){
                        String startDateTime = meetingDate+" "+startTime;
                        String endDateTime = meetingDate+" "+endTime;
                        long startTimeMilli = Utils.getMillisecondInUtcCreate(meetingDate+" "+startTime);
                        long reminderTime = 0;
                        // Read from presenterData at submit time, so a presenter picked through
                        // request 1002 is the one sent even though onActivityResult never updates
                        // presenterId.
                        presenterId = ""+presenterData.getPkAccount();
                        createMeetingApiCall(startDateTime,endDateTime,startTimeMilli,reminderTime);

                    }else {
                        String startDateTime = meetingDate+" "+startTime;
                        String endDateTime = meetingDate+" "+endTime;
                        long startTimeMilli = Utils.getMillisecondInUtcCreate(meetingDate+" "+startTime);
                        long reminderTime = 0;
                        // In create mode the signed-in account is always the presenter.
                        presenterId = pkAccount;
                        createMeetingApiCall(startDateTime,endDateTime,startTimeMilli,reminderTime);

                    }
                }
                break;

            case R.id.tv_date:
                dateDialog();
                break;

            case R.id.tv_start_time:
                getTimeDialog(true);
                break;

            case R.id.tv_end_time:
                getTimeDialog(false);
                break;
        }
    }

    /**
     * Checks the visible text, not the backing strings, in order title, date, start time, and
     * stops with a toast at the first empty one. End time is not checked, so endDateTime can be
     * just the date and a trailing space.
     */
    private boolean isValid(){
        if (etTitle.getText().toString().trim().isEmpty()){
            Toast.makeText(this, "Please enter title", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tvDate.getText().toString().trim().isEmpty()){
            Toast.makeText(this, "Please select date", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tvStartTime.getText().toString().trim().isEmpty()){
            Toast.makeText(this, "Please select start time", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void dateDialog(){

        // Starts at the current date and time; picking a date replaces only year, month and day,
        // so the time of day stays the moment the dialog was opened. Only the date part is
        // formatted from it afterwards.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.CustomPickerTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                // DatePicker months count from zero, the same as Calendar.MONTH, so the value is
                // stored unchanged; picking March gives month 2.
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                tvDate.setText(Utils.getDateForMeeting(String.valueOf(calendar.getTimeInMillis())));
                meetingDate = Utils.getDateFromMilli(String.valueOf(calendar.getTimeInMillis()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        datePickerDialog.show();
    }

    /**
     * One picker serves both fields: isStartTime chooses whether the result goes to the start or
     * the end pair of text view and string. The last argument false opens it in 12-hour mode.
     */
    private void getTimeDialog(final boolean isStartTime) {
        final Calendar calendar = Calendar.getInstance();
        TimePickerDialog TimeDialog = new TimePickerDialog(this, R.style.CustomPickerTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute are replaced; the date part remains today's, and only the
                // time part of these milliseconds is formatted.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                if (isStartTime) {
                    tvStartTime.setText(Utils.getTimeFromMilliSec(String.valueOf(calendar.getTimeInMillis())));
                    // The display text and the sent value use different formats from the same
                    // milliseconds; the 24-hour string is what joins meetingDate in the request.
                    startTime = Utils.getTimeFromMilli24hr(String.valueOf(calendar.getTimeInMillis()));
                } else {
                    tvEndTime.setText(Utils.getTimeFromMilliSec(String.valueOf(calendar.getTimeInMillis())));
                    endTime = Utils.getTimeFromMilli24hr(String.valueOf(calendar.getTimeInMillis()));
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

        TimeDialog.show();
    }

    private void createMeetingApiCall(String startDateTime, String endDateTime, long startTimeMilli,
                                      long reminderTime) {

        // The progress dialog is dismissed only in the completion callback, as its first step.
        showProgressDialog();
        try {
            // pkAccount fills two positions in this argument list, second and fifth; meetingId "0"
            // in create mode and the real id in edit mode select between creating and updating.
            final CreateMeetingApiCall apiCall =
                    new CreateMeetingApiCall(
                            meetingId,
                            pkAccount,
                            etTitle.getText().toString().trim(),
                            ""+presenterId,
                            pkAccount,
                            startDateTime,
                            endDateTime,
                            startTimeMilli,
                            reminderTime,
                            etAgenda.getText().toString().trim());

            HttpRequestHandler.getInstance(this).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception exception) {
                    dismissProgressDialog();
                    if (exception == null) {
                        BaseModel result = (BaseModel) apiCall.getResult();
                        // 1003 is the only code treated as success; any other code shows the
                        // server's message, or the generic invalid-response text when that message
                        // is empty.
                        if (result.getCode() == 1003) {
                            // Static flag on Utils, set on every successful create or update for
                            // code outside this screen to read.
                            Utils.isMeetingDataChanged = true;
                            if (type !=null && type.equals("EDIT_TYPE")){
                                isStatusChanges = true;
                                Intent intent = new Intent();
                                intent.putExtra("Result", isStatusChanges);
                                setResult(RESULT_OK, intent);
                                finish();

                            } else {

                                // The new meeting's id, link, name and start time come from the
                                // API call's meeting result; no TYPE extra is set, unlike the edit
                                // path from the participants row. finish() follows so going back
                                // from the participant screen does not return to this form.
                                MeetingCreatedModel meetingCreatedModel = apiCall.getMeetingResult();
                                Intent intent = AddParticipantsMeetingActivity.getStartIntent(CreateMeetingActivity.this);
                                Bundle b = new Bundle();
                                b.putString("MEETING_ID", meetingCreatedModel.getMeetingId());
                                b.putString("MEETING_LINK_URL", meetingCreatedModel.getMeetingUrl());
                                b.putString("MEETING_NAME", meetingCreatedModel.getMeetingName());
                                b.putString("MEETING_START_TIME", meetingCreatedModel.getStartTimeStamp());

                                intent.putExtras(b);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            AlertUtils.showToast(CreateMeetingActivity.this, !TextUtils.isEmpty(result.getMessage()) ? result.getMessage() : getString(R.string.alert_invalid_response));
                        }
                    } else {
                        AlertUtils.showToast(CreateMeetingActivity.this, getString(R.string.alert_invalid_response));
                    }
                }
            }, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001){
            if (resultCode == RESULT_OK) {
                isStatusChanges = true;

                // Each returned contact is converted into a participant holding only account,
                // image URL and name, and the list is replaced rather than merged. The count is
                // refreshed from the new size.
                ArrayList<Contact> myList = data.getParcelableArrayListExtra( "Result");

                participants.clear();

                for(int i=0; i < myList.size(); i++){
                    MeetingParticipantsModel meetingParticipantsModel = new MeetingParticipantsModel();
                    meetingParticipantsModel.setPkAccount(myList.get(i).getPkAccount());
                    meetingParticipantsModel.setImageUrl(myList.get(i).getImageURL());
                    meetingParticipantsModel.setName(myList.get(i).getName());
                    participants.add(meetingParticipantsModel);
                }

                tvParticipantsCount.setText(""+participants.size());
            }

        } else if (requestCode == 1002){
            if (resultCode == RESULT_OK){
                isStatusChanges = true;
                // Replaces the presenter with the picker's result and redraws the name and image
                // the same way setMeetingData does.
                presenterData = data.getExtras().getParcelable("Result");
                if (presenterData!=null){
                    if (presenterData.getPkAccount() == UserPreference.getInstance(this).getPkAccount()){
                        tvPresenterName.setText("You");
                    }else {
                        tvPresenterName.setText(presenterData.getName());
                    }

                    String presenterImg = presenterData.getImageUrl();
                    if (!TextUtils.isEmpty(presenterImg)){
                        Picasso.get().load(presenterImg)
                                .transform(new CircleTransform())
                                .into(ivPresenterProfile, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        ivPresenterProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Every back press, including the toolbar home button, returns RESULT_OK with the Result flag,
     * whether or not anything changed.
     */
    @Override
    public void onBackPressed() {
        Utils.hideSoftKeyBoard(this);
        Intent intent = new Intent();
        intent.putExtra("Result", isStatusChanges);
        setResult(RESULT_OK, intent);
        finish();
    }
}
