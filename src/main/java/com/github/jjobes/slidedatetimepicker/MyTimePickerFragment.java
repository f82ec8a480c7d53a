/*
 * Hosts a TimeFragment child for picking an hour and minute, shows the pick as zero-padded 12-hour
 * text with an AM/PM flag, and returns that text through a static SlideDateTimeListener when OK is
 * pressed. newInstance stores the listener statically and every other input in the argument
 * bundle, which onCreate and onCreateView both unpack. onCreateView seeds a Calendar from the
 * initial date and embeds the child. Each onTimeChanged call from the child updates the calendar
 * and recomputes hours, mins and isAm, which then appear in the two text views and are the values
 * the OK button sends.
 */
package com.github.jjobes.slidedatetimepicker;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.Calendar;
import java.util.Date;

public class MyTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener, TimeFragment.TimeChangedListener {

    /**
     * Static and set only in newInstance, so every instance uses the listener from the most recent
     * newInstance call; it is not kept in the argument bundle.
     */
    private static SlideDateTimeListener mListener;

    private Button mOkButton;
    private Button mCancelButton;

    private Date mInitialDate;
    private Date mMinDate;
    private Date mMaxDate;

    private boolean mIsClientSpecified24HourTime = true;
    private boolean mIs24HourTime = false;

    private Calendar mCalendar;

    private int mTheme;
    private int mIndicatorColor;
    /**
     * Start as the strings given to newInstance and are replaced on each onTimeChanged, so OK
     * sends the originals if the picker was never moved.
     */
    private String hours,mins;
    private boolean isAm;
    /**
     * Never read here except to pass it back unchanged to onDateTimeSet.
     */
    private int mode;

    private TextView tvHoursPicker;
    private TextView tvMinPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the switch, because mTheme comes from the arguments; theme 1 picks the
        // dark Holo dialog, any other value the light one.
        unpackBundle();

        switch (mTheme){
            case 1:
                setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);
                break;
            case 2:
                setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                break;
            default:
                setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for the dialog
        View v = inflater.inflate(R.layout.fragment_time_picker, container, false);

        // Get the widgets
        mOkButton = (Button) v.findViewById(R.id.okButton);
        mCancelButton = (Button) v.findViewById(R.id.cancelButton);
        tvHoursPicker = (TextView) v.findViewById(R.id.et_hours_picker);
        tvMinPicker = (TextView) v.findViewById(R.id.et_mins_picker);

        // Get the arguments that were supplied when this DialogFragment was
        // created
        unpackBundle();

        // Set the current time data
        mCalendar = Calendar.getInstance();
        // Has to precede addFragment, which reads the hour and minute from this calendar, and
        // onTimeChanged later writes into it.
        mCalendar.setTime(mInitialDate);

        //setting up the fragment
        addFragment(v);

        // Runs after the buttons are found above, so the listeners attach to the inflated views.
        initButtons();

        return v;
    }

    public MyTimePickerFragment() {
        super();
    }

    public static MyTimePickerFragment newInstance(SlideDateTimeListener listener,
            Date initialDate, Date minDate, Date maxDate, boolean isClientSpecified24HourTime,
            boolean is24HourTime, int theme, int indicatorColor,String hours,String mins,
            boolean ampm,int mode) {

        mListener = listener;
        MyTimePickerFragment fragment = new MyTimePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable("initialDate", initialDate);
        args.putSerializable("minDate", minDate);
        args.putSerializable("maxDate", maxDate);
        args.putBoolean("isClientSpecified24HourTime", isClientSpecified24HourTime);
        args.putBoolean("is24HourTime", is24HourTime);
        args.putInt("theme", theme);
        args.putInt("indicatorColor", indicatorColor);
        args.putString("hours", hours);
        args.putString("mins", mins);
        args.putBoolean("ampm", ampm);
        args.putInt("mode", mode);

        fragment.setArguments(args);

        return fragment;
    }

    private void unpackBundle(){
        Bundle args = getArguments();

        // Requires the arguments set by newInstance; with no arguments, getArguments returns null
        // and these reads fail.
        mInitialDate = (Date) args.getSerializable("initialDate");
        mMinDate = (Date) args.getSerializable("minDate");
        mMaxDate = (Date) args.getSerializable("maxDate");
        mIsClientSpecified24HourTime = args.getBoolean("isClientSpecified24HourTime");
        mIs24HourTime = args.getBoolean("is24HourTime");
        mTheme = args.getInt("theme");
        mIndicatorColor = args.getInt("indicatorColor");
        hours = args.getString("hours");
        mins = args.getString("mins");
        isAm = args.getBoolean("ampm");
        mode = args.getInt("mode");
    }

    private void addFragment(View v) {
        // The child gets the 24-hour HOUR_OF_DAY plus both 24-hour flags and does its own display
        // formatting.
        TimeFragment timeFragment = TimeFragment.newInstance(mTheme, mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE), mIsClientSpecified24HourTime, mIs24HourTime);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Uses the child fragment manager, so the picker lives inside this dialog's main_layout.
        transaction.replace(R.id.main_layout, timeFragment);
        transaction.commit();
    }

    private void initButtons() {

        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener == null){
                    throw new NullPointerException("Listener no longer exists for mOkButton");
                }
        // Sends the last computed strings and AM flag, not mCalendar.
        mListener.onDateTimeSet(hours,mins,isAm,mode);
                MyTimePickerFragment.this.dismiss();
            }

        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener == null){
                    throw new NullPointerException("Listener no longer exists for mCancelButton");
                }
                mListener.onDateTimeCancel();
                MyTimePickerFragment.this.dismiss();
            }

        });
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only logs; the displayed values change through onTimeChanged instead.
        Log.d("TimeSet",hourOfDay+":"+minute);
    }

    @Override
    public void onTimeChanged(int hour, int minute) {
        Log.d("TimeChanged",hour+":"+minute);
        // The calendar follows the child picker, though only the string fields reach the listener.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);

        // Convert to zero-padded 12-hour text and track AM/PM
        if (String.valueOf(hour).trim().length() == 1){
            if (hour == 12) {
                isAm = false;
                hours = "0" + String.valueOf(hour);
            }
            // Only hours 0 to 9 reach here, so the else below always sets them, e.g. 7 gives "07"
            // with isAm true.
            if (hour > 12){
                isAm = false;
                hours = "0"+String.valueOf(hour - 12);
            }else{
                isAm = true;
                hours = "0"+String.valueOf(hour);
            }
            // Midnight is shown as "12" AM, replacing the "00" set just above.
            if (hour == 0) {
                isAm = true;
                hours = "12";
            }
        }
        else{
            // Hours 10 to 23 land here: 12 stays "12" PM, 13 to 23 drop 12 and are padded (17
            // gives "05", 22 gives "10"), while 10 and 11 stay as they are with isAm true.
            if (hour > 11){
                isAm = false;
                hours = String.valueOf(hour > 12 ? hour - 12 : hour);//17=>5
                if (hours.trim().length() == 1){
                    hours = "0" + hours;//4=> 04
                }
            }else{
                isAm = true;
                hours = String.valueOf(hour);
            }
        }
        // Minutes below ten are padded, so 5 becomes "05" and 45 stays "45".
        if (String.valueOf(minute).trim().length() == 1) {
            mins = "0" + String.valueOf(minute);
        } else {
            mins = String.valueOf(minute);
        }
        updateTime();
    }

    /**
     * Writes the current strings to the text views; it needs onCreateView to have run so the views
     * exist.
     */
    private void updateTime(){
        tvHoursPicker.setText(hours);
        tvMinPicker.setText(mins);
    }

}
