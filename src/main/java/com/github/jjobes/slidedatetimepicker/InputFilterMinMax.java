package com.github.jjobes.slidedatetimepicker;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts text only when it would form a whole number within the two bounds.
 */
public class InputFilterMinMax implements InputFilter {

    private int min;
    private int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    /**
     * Returning null keeps the edit and "" drops it. Source replaces dest between dstart and dend,
     * and the resulting text is what gets checked.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Combine the contents of 'dest' with 'source'
            String result = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // An emptied field stays allowed
            if (result.length() == 0)
                return null;
            // Check if the integer is within range
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
            // Not a number: reject the input
        }

        return "";
    }

    /**
     * Bounds may come in either order and both are inclusive, so (12, 1) accepts 5.
     */
    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
