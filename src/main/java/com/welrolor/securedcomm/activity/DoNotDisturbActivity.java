/*
 * Shows and edits Do Not Disturb settings: an immediate switch, a scheduled switch, a from/to time
 * window and a set of weekdays. Each change is written straight into UserPreference, so the stored
 * values, not the views, are the source of truth. Leaving the screen with back or the toolbar home
 * button sends those stored values to the server in one SetDndApiCall. The activity then finishes
 * with RESULT_CANCELED, whatever the reply. Times are held in the hour/minute fields as 24-hour
 * strings and are saved in three forms: a 12-hour label, the 24-hour parts, and the UTC form that
 * the request uses.
 */
package com.welrolor.securedcomm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.fragment.SelectDayFragment;
import com.welrolor.securedcomm.interfacemodel.DaysSelectCallback;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.network.HttpRequestHandler;
import com.welrolor.securedcomm.network.api.ApiCall;
import com.welrolor.securedcomm.network.apicall.SetDndApiCall;
import com.welrolor.securedcomm.utility.AlertUtils;
import com.welrolor.securedcomm.utility.Constants;
import com.welrolor.securedcomm.utility.Syso;
import com.welrolor.securedcomm.utility.Utils;

import java.util.Date;

public class DoNotDisturbActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private TextView startTime,endTime;
    /**
     * Working 24-hour hour and minute strings for the window start and end. setData replaces them
     * with the stored values, or with 23:00 and 07:00 when none are stored, before they are used.
     */
    private String hourFrom="22",minFrom="00",hourTo="07",minTo="00";
    /**
     * Last day picker shown; the days it picks arrive through daysSelectCallback rather than
     * through this reference.
     */
    private SelectDayFragment fragment;
    private LinearLayout llFrom,llTo,ll_days,ll_turn_on_now,ll_turn_on_as_scheduled;
    private TextView tvSelectDays;
    private Switch sw_turn_on_now,sw_turn_on_as_scheduled;
    private View view_line_dark;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, DoNotDisturbActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_not_disturb);
    }

    @Override
    public void onBackPressed() {
        Utils.hideSoftKeyBoard(this);
        hitApiCall();
    }

    @Override
    void inItUi() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setTitle(null);
        }
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText(getString(R.string.tv_do_not_disturb));
    }

    /**
     * Builds the request entirely from UserPreference, so any edits must already be saved there.
     * FROM_TIME and TO_TIME only exist after setData or the picker listener has run. Every
     * completed request ends in finish() with RESULT_CANCELED. Code 2028 closes silently; any
     * other code shows the server message, or a generic invalid-response toast when the message is
     * empty.
     */
    private void hitApiCall() {
        try{
            showProgressDialog();
            final SetDndApiCall apiCall = new SetDndApiCall
                    (UserPreference.getInstance(this).getPkAccountString(),
                            UserPreference.getInstance(getApplicationContext()).getStringField("IS_DND_PERM"),
                            UserPreference.getInstance(getApplicationContext()).getStringField("IS_DND"),
                            UserPreference.getInstance(this).getStringField("FROM_TIME"),
                            UserPreference.getInstance(this).getStringField("TO_TIME"),
                            UserPreference.getInstance(getApplicationContext()).getStringField("SELECT_DAYS"),
                            Utils.getToken());
            HttpRequestHandler.getInstance(this).executeRequest(apiCall, new ApiCall.OnApiCallCompleteListener() {
                @Override
                public void onComplete(Exception e) {
                    dismissProgressDialog();
                    if (e == null) {
                        // Assumes a result is present whenever no exception was reported.
                        BaseModel model = (BaseModel) apiCall.getResult();
                        if (model.getCode() == 2028) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();

                        } else {
                            AlertUtils.showToast(DoNotDisturbActivity.this, !TextUtils.isEmpty(model.getMessage()) ? model.getMessage() : getString(R.string.alert_invalid_response));
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    } else {
                        AlertUtils.showToast(DoNotDisturbActivity.this, getString(R.string.alert_invalid_response));
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
            }, false);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    void setListener() {
        startTime=findViewById(R.id.tv_from);
        endTime=findViewById(R.id.tv_to);
        llFrom=findViewById(R.id.ll_from);
        llTo=findViewById(R.id.ll_to);
        tvSelectDays=findViewById(R.id.tv_days_select);
        ll_days=findViewById(R.id.ll_days);
        ll_turn_on_now=findViewById(R.id.ll_turn_on_now);
        sw_turn_on_now=findViewById(R.id.sw_turn_on_now);
        ll_turn_on_as_scheduled=findViewById(R.id.ll_turn_on_as_scheduled);
        sw_turn_on_as_scheduled=findViewById(R.id.sw_turn_on_as_scheduled);
        view_line_dark=findViewById(R.id.view_line_dark);

        llFrom.setOnClickListener(this);
        llTo.setOnClickListener(this);
        ll_days.setOnClickListener(this);
        ll_turn_on_now.setOnClickListener(this);
        ll_turn_on_as_scheduled.setOnClickListener(this);
        // Both switches report changes to onCheckedChanged, including changes made by setChecked
        // in code. A row click or setData therefore also triggers the preference writes done
        // there.
        sw_turn_on_as_scheduled.setOnCheckedChangeListener(this);
        sw_turn_on_now.setOnCheckedChangeListener(this);

    }

    @Override
    void setData() {
        hourFrom = UserPreference.getInstance(this).getStringField("FROM_TIME_HOUR_INT");
        minFrom = UserPreference.getInstance(this).getStringField("FROM_TIME_MIN_INT");
        hourTo = UserPreference.getInstance(this).getStringField("TO_TIME_HOUR_INT");
        minTo = UserPreference.getInstance(this).getStringField("TO_TIME_MIN_INT");

        hourFrom=TextUtils.isEmpty(hourFrom)?"23":hourFrom;
        minFrom=TextUtils.isEmpty(minFrom)?"00":minFrom;
        hourTo=TextUtils.isEmpty(hourTo)?"07":hourTo;
        minTo=TextUtils.isEmpty(minTo)?"00":minTo;

        //local time conversions
        String time=hourFrom+":"+minFrom;
        String time1=hourTo+":"+minTo;
        String timeUtc=Utils.timeToUtc(time);
        Syso.print("TIME UTC "+timeUtc);
        String timeUtcTo=Utils.timeToUtc(time1);
        Syso.print("TIME UTC TO "+timeUtcTo);

        // The UTC strings get a fixed seconds-and-fraction suffix before storage; hitApiCall sends
        // them unchanged.
        timeUtc = timeUtc + ":00.0000000";
        timeUtcTo = timeUtcTo + ":00.0000000";

        // Converts the 24-hour hour to a 12-hour label. Hours above 12 have 12 subtracted and are
        // zero-padded: "15" with "30" gives "03:30 PM". Hours up to 12 are kept as written, padded
        // only if one character long: "9" gives "09:00 AM" and "12" gives "12:00 PM".
        String fromTime=(Integer.parseInt(hourFrom)>12?(String.valueOf((Integer.parseInt(hourFrom)-12)).trim().length()==1?("0"+(Integer.parseInt(hourFrom)-12)):(Integer.parseInt(hourFrom)-12)):hourFrom.length()==1?"0"+hourFrom : hourFrom)+":"+minFrom+(Integer.parseInt(hourFrom)>12 || Integer.parseInt(hourFrom) == 12 ?" PM":" AM");
        // Hour zero would otherwise become "00:… AM", so it is rewritten to a 12 o'clock label
        // with no space before AM.
        if(Integer.parseInt(hourFrom)==0){
            fromTime="12:"+minFrom+"AM";
        }
        String toTime=(Integer.parseInt(hourTo)>12?(String.valueOf((Integer.parseInt(hourTo)-12)).trim().length()==1?("0"+(Integer.parseInt(hourTo)-12)):(Integer.parseInt(hourTo)-12)):hourTo.length()==1?"0"+hourTo : hourTo)+":"+minTo+(Integer.parseInt(hourTo)>12 || Integer.parseInt(hourTo) == 12 ?" PM":" AM");
        if(Integer.parseInt(hourTo)==0){
            toTime="12:"+minTo+"AM";
        }
        startTime.setText(fromTime);
        endTime.setText(toTime);
        UserPreference.getInstance(getApplicationContext()).setStringField("FROM_TIME", timeUtc);
        UserPreference.getInstance(getApplicationContext()).setStringField("TO_TIME", timeUtcTo);

        UserPreference.getInstance(getApplicationContext()).setStringField("LOCAL_FROM_TIME",fromTime);
        UserPreference.getInstance(getApplicationContext()).setStringField("LOCAL_TO_TIME", toTime);

        UserPreference.getInstance(getApplicationContext()).setStringField("FROM_TIME_HOUR_INT", hourFrom);
        UserPreference.getInstance(getApplicationContext()).setStringField("FROM_TIME_MIN_INT", minFrom);
        UserPreference.getInstance(getApplicationContext()).setStringField("TO_TIME_HOUR_INT", hourTo);
        UserPreference.getInstance(getApplicationContext()).setStringField("TO_TIME_MIN_INT", minTo);
        setDays();
        String IS_DND=UserPreference.getInstance(getApplicationContext()).getStringField("IS_DND");
        String IS_DND_PERM=UserPreference.getInstance(getApplicationContext()).getStringField("IS_DND_PERM");
        IS_DND_PERM=TextUtils.isEmpty(IS_DND_PERM)?"0":IS_DND_PERM;
        IS_DND=TextUtils.isEmpty(IS_DND)?"0":IS_DND;

        // An empty stored flag counts as "0", so a first visit shows both switches off.
        sw_turn_on_now.setChecked(IS_DND_PERM.equals("1"));
        sw_turn_on_as_scheduled.setChecked(IS_DND.equals("1"));

        // The separator, days row and both time rows are shown only while the scheduled switch is
        // on.
        view_line_dark.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
        ll_days.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
        llFrom.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
        llTo.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.hideSoftKeyBoard(this);
                hitApiCall();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Syso.print("INSIDE ONRESUME DONOT");
        // Refreshes the days label each time the screen returns to the foreground.
        setDays();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Mode 1 edits the start of the window, and mode 2 edits the end; the listener
            // receives the same number back.
            case R.id.ll_from:
                timePicker(1);
                break;
            case R.id.ll_to:
                timePicker(2);
                break;
            case R.id.ll_days:
                fragment = new SelectDayFragment();
                // The callback is assigned through a static field before the dialog is shown, so
                // the picker can report back without holding a reference to this activity.
                SelectDayFragment.mListener = daysSelectCallback;
                fragment.show(getSupportFragmentManager(), "SELECTDAY");
                break;
            case R.id.sw_turn_on_now:
            case R.id.ll_turn_on_now:
                // A row click flips the switch. setChecked also fires onCheckedChanged, which
                // writes the same preferences, so these writes repeat that work.
                sw_turn_on_now.setChecked(!sw_turn_on_now.isChecked());
                UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND_PERM",!sw_turn_on_now.isChecked()?"0":"1");
                if(sw_turn_on_now.isChecked()){
                    // Turning on the immediate switch forces the scheduled switch and IS_DND off
                    // and hides the schedule rows. Turning it off leaves the schedule untouched.
                    sw_turn_on_as_scheduled.setChecked(false);
                    UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND","0");
                    view_line_dark.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                    ll_days.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                    llFrom.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                    llTo.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);

                }
                break;
            case R.id.sw_turn_on_as_scheduled:
            case R.id.ll_turn_on_as_scheduled:
                sw_turn_on_as_scheduled.setChecked(!sw_turn_on_as_scheduled.isChecked());
                UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND",!sw_turn_on_as_scheduled.isChecked()?"0":"1");
                if(sw_turn_on_as_scheduled.isChecked()){
                    // The reverse rule: turning on the schedule clears the immediate switch and
                    // IS_DND_PERM, so at most one mode is saved as on.
                    sw_turn_on_now.setChecked(false);
                    UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND_PERM","0");
                }
                view_line_dark.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                ll_days.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                llFrom.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                llTo.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                break;
        }
    }


    /**
     * Called by SelectDayFragment once the days have been saved, so the label is rebuilt from
     * preferences rather than from data passed in.
     */
    private DaysSelectCallback daysSelectCallback = new DaysSelectCallback() {
        @Override
        public void onDaysSelect() {
            setDays();
        }
    };

    /**
     * SELECT_DAYS holds comma-separated indexes into Constants.TimePickerUtils.days. Seven
     * entries, or an empty value, show the single label at index 0. Otherwise the names are
     * joined: "1,3" gives days[1] + ", " + days[3]. The trailing ", " is cut off.
     */
    public void setDays(){
        try{
            String days=UserPreference.getInstance(getApplicationContext()).getStringField("SELECT_DAYS");
            if(!TextUtils.isEmpty(days)){
                String[] selectDays=days.split(",");
                if(selectDays.length==7){
                    tvSelectDays.setText(Constants.TimePickerUtils.days[0]);
                }else{
                    StringBuilder selectedDays=new StringBuilder();
                    for(int i=0 ;i<selectDays.length;i++){
                        selectedDays.append(Constants.TimePickerUtils.days[Integer.parseInt(selectDays[i])]);
                        selectedDays.append(", ");
                    }
                    String getNewDays=selectedDays.toString();
                    if(!TextUtils.isEmpty(getNewDays)){
                        getNewDays = getNewDays.substring(0, getNewDays.length() - 2);
                    }
                    tvSelectDays.setText(getNewDays);
                }
            }else{
                tvSelectDays.setText(Constants.TimePickerUtils.days[0]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Opens a 12-hour time picker seeded with the current start or end time. The mode it is given
     * comes back in onDateTimeSet to say which end was edited. The hour and minute strings must
     * parse as integers.
     */
    private void timePicker(final int mode){

        // Only the hour and minute of this Date are set; the date part stays today.
        Date initDate=new Date();
        initDate.setMinutes(Integer.parseInt(mode==1?minFrom:minTo));
        initDate.setHours(Integer.parseInt(mode==1?hourFrom:hourTo));
        SlideDateTimePicker picker=new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(listener)
                .setInitialDate(initDate)
                .setInitialHours(mode==1?hourFrom:hourTo)
                .setInitialMins(mode==1?minFrom:minTo)
                .setMode(mode)
                .setIndicatorColor(R.color.register_red)
                .setTheme(R.style.AppTheme)
                .setIs24HourTime(false)
                .build();

        picker.show();
    }

    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(String hour, String minute,boolean isAm,int mode) {
            //hour,min,am/pm,mode
            //mode 1 - from , mode2- to
            Syso.print("TIMESELECT HOURS : "+hour + " MINS : "+minute + " ISAM : "+isAm);

            if(mode == 1){
                hourFrom=hour;
                if(isAm){
                    if(hour.equals("12")){
                        hourFrom="00";
                    }
                }else{
                    if(!hour.equals("12")){
                        hourFrom= String.valueOf(Integer.parseInt(hour)+12);
                    }
                }
                minFrom=minute;
                if(minFrom.trim().length()==1){
                    minFrom="0"+minFrom;
                }

            }else if(mode==2){
                hourTo = hour;
                if(isAm){
                    if(hour.equals("12")){
                        hourTo="00";
                    }
                }else{
                    if(!hour.equals("12")){
                        hourTo= String.valueOf(Integer.parseInt(hour)+12);
                    }
                }
                minTo = minute;
                if(minTo.trim().length()==1){
                    minTo="0"+minTo;
                }

            }

            //local time conversions
            String time=hourFrom+":"+minFrom;
            String time1=hourTo+":"+minTo;
            String timeUtc=Utils.timeToUtc(time);
            Syso.print("TIME UTC "+timeUtc);
            String timeUtcTo=Utils.timeToUtc(time1);
            Syso.print("TIME UTC TO "+timeUtcTo);

            timeUtc = timeUtc + ":00.0000000";
            timeUtcTo = timeUtcTo + ":00.0000000";

            String fromTime=(Integer.parseInt(hourFrom)>12?(String.valueOf((Integer.parseInt(hourFrom)-12)).trim().length()==1?("0"+(Integer.parseInt(hourFrom)-12)):(Integer.parseInt(hourFrom)-12)):hourFrom.length()==1?"0"+hourFrom : hourFrom)+":"+minFrom+(Integer.parseInt(hourFrom)>12 || Integer.parseInt(hourFrom) == 12 ?" PM":" AM");
            if(Integer.parseInt(hourFrom)==0){
                fromTime="12:"+minFrom+"AM";
            }
            String toTime=(Integer.parseInt(hourTo)>12?(String.valueOf((Integer.parseInt(hourTo)-12)).trim().length()==1?("0"+(Integer.parseInt(hourTo)-12)):(Integer.parseInt(hourTo)-12)):hourTo.length()==1?"0"+hourTo : hourTo)+":"+minTo+(Integer.parseInt(hourTo)>12 || Integer.parseInt(hourTo) == 12 ?" PM":" AM");
            if(Integer.parseInt(hourTo)==0){
                toTime="12:"+minTo+"AM";
            }
            // Saved straight away so that hitApiCall on exit sends the new window without another
            // step.
            UserPreference.getInstance(DoNotDisturbActivity.this).setStringField("FROM_TIME", timeUtc);
            UserPreference.getInstance(DoNotDisturbActivity.this).setStringField("TO_TIME", timeUtcTo);

            UserPreference.getInstance(DoNotDisturbActivity.this).setStringField("LOCAL_FROM_TIME",fromTime);
            UserPreference.getInstance(DoNotDisturbActivity.this).setStringField("LOCAL_TO_TIME", toTime);

            UserPreference.getInstance(DoNotDisturbActivity.this).setStringField("FROM_TIME_HOUR_INT", hourFrom);
            UserPreference.getInstance(DoNotDisturbActivity.this).setStringField("FROM_TIME_MIN_INT", minFrom);
            UserPreference.getInstance(DoNotDisturbActivity.this).setStringField("TO_TIME_HOUR_INT", hourTo);
            UserPreference.getInstance(DoNotDisturbActivity.this).setStringField("TO_TIME_MIN_INT", minTo);

            startTime.setText(fromTime);
            endTime.setText(toTime);
        }

        @Override
        public void onDateTimeCancel() {
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.sw_turn_on_as_scheduled:
                UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND",!sw_turn_on_as_scheduled.isChecked()?"0":"1");
                if(sw_turn_on_as_scheduled.isChecked()){
                    sw_turn_on_now.setChecked(false);
                    UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND_PERM","0");
                }
                view_line_dark.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                ll_days.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                llFrom.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                llTo.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                break;
            case R.id.sw_turn_on_now:
                // Writes the flag from the switch's current state.
                UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND_PERM",!sw_turn_on_now.isChecked()?"0":"1");
                if(sw_turn_on_now.isChecked()){
                    sw_turn_on_as_scheduled.setChecked(false);
                    UserPreference.getInstance(getApplicationContext()).setStringField("IS_DND","0");
                    view_line_dark.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                    ll_days.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                    llFrom.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);
                    llTo.setVisibility(sw_turn_on_as_scheduled.isChecked()?View.VISIBLE:View.GONE);

                }
                break;
        }
    }
}
