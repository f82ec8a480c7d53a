// A replacement for the unserved com.github.jjobes:slidedatetimepicker library: only what the
// app calls.
package com.github.jjobes.slidedatetimepicker;

/**
 * Receives the time picked in MyTimePickerFragment. The hour comes as two-digit 12-hour text with
 * the AM flag beside it, and mode is the value given to SlideDateTimePicker.Builder.setMode.
 */
public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(String hour, String minute, boolean isAm, int mode);

    /**
     * Called when the dialog is closed with Cancel; does nothing unless overridden.
     */
    public void onDateTimeCancel() {
    }
}
