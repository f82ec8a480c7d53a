// A replacement for the unserved com.github.jjobes:slidedatetimepicker library: only what the
// app calls.
package com.github.jjobes.slidedatetimepicker;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds the Builder's settings and shows them as a MyTimePickerFragment dialog.
 */
public class SlideDateTimePicker {

    private static final String TAG = "tagSlideDateTimeDialogFragment";

    private FragmentManager mFragmentManager;
    private SlideDateTimeListener mListener;
    private Date mInitialDate;
    private String mInitialHours;
    private String mInitialMins;
    private int mMode;
    private int mIndicatorColor;
    private int mTheme;
    private boolean mIsClientSpecified24HourTime;
    private boolean mIs24HourTime;

    public SlideDateTimePicker(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Opens the picker. Without an initial date it starts from now; the AM flag handed on is taken
     * from the initial date.
     */
    public void show() {
        if (mInitialDate == null) {
            mInitialDate = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mInitialDate);
        boolean isAm = calendar.get(Calendar.AM_PM) == Calendar.AM;

        MyTimePickerFragment fragment = MyTimePickerFragment.newInstance(mListener, mInitialDate,
                null, null, mIsClientSpecified24HourTime, mIs24HourTime, mTheme, mIndicatorColor,
                mInitialHours, mInitialMins, isAm, mMode);
        fragment.show(mFragmentManager, TAG);
    }

    public static class Builder {

        private SlideDateTimePicker picker;

        public Builder(FragmentManager fm) {
            picker = new SlideDateTimePicker(fm);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.mListener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.mInitialDate = initialDate;
            return this;
        }

        public Builder setInitialHours(String hours) {
            picker.mInitialHours = hours;
            return this;
        }

        public Builder setInitialMins(String mins) {
            picker.mInitialMins = mins;
            return this;
        }

        /**
         * Any value; it is handed back unchanged in onDateTimeSet.
         */
        public Builder setMode(int mode) {
            picker.mMode = mode;
            return this;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            picker.mIndicatorColor = indicatorColor;
            return this;
        }

        public Builder setTheme(int theme) {
            picker.mTheme = theme;
            return this;
        }

        /**
         * Fixes the clock format; without this call the device setting is used.
         */
        public Builder setIs24HourTime(boolean is24HourTime) {
            picker.mIsClientSpecified24HourTime = true;
            picker.mIs24HourTime = is24HourTime;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }
}
