// A replacement for the unserved com.github.jjobes:slidedatetimepicker library: only what the
// app calls.
package com.github.jjobes.slidedatetimepicker;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

/**
 * A TimePicker, built in code, that reports every change to its parent fragment, which must
 * implement TimeChangedListener (MyTimePickerFragment does).
 */
public class TimeFragment extends Fragment {

    /**
     * Hour (0-23) and minute of the picker.
     */
    public interface TimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }

    private TimeChangedListener mCallback;

    public TimeFragment() {
        super();
    }

    public static TimeFragment newInstance(int theme, int hour, int minute,
            boolean isClientSpecified24HourTime, boolean is24HourTime) {
        TimeFragment fragment = new TimeFragment();
        Bundle args = new Bundle();
        args.putInt("theme", theme);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        args.putBoolean("isClientSpecified24HourTime", isClientSpecified24HourTime);
        args.putBoolean("is24HourTime", is24HourTime);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCallback = (TimeChangedListener) getParentFragment();
        Bundle args = getArguments();

        // Theme 1 is the dark Holo look and anything else the light one, as in
        // MyTimePickerFragment; both give the compact spinner picker.
        int theme = args.getInt("theme") == 1 ? android.R.style.Theme_Holo : android.R.style.Theme_Holo_Light;
        TimePicker timePicker = new TimePicker(new ContextThemeWrapper(getActivity(), theme));

        if (args.getBoolean("isClientSpecified24HourTime")) {
            timePicker.setIs24HourView(args.getBoolean("is24HourTime"));
        } else {
            timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        }
        timePicker.setCurrentHour(args.getInt("hour"));
        timePicker.setCurrentMinute(args.getInt("minute"));

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mCallback.onTimeChanged(hourOfDay, minute);
            }
        });

        // The parent shows the time only through this callback, so the starting time is
        // reported once as well.
        mCallback.onTimeChanged(args.getInt("hour"), args.getInt("minute"));

        return timePicker;
    }
}
