package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A utility class for managing preferences.
 */
public final class PreferenceUtils {
    /**
     * This is the preference file name, and changing it leaves existing values behind in the old
     * file.
     */
    public static final String PREFERENCE = "com.welrolor.securedcomm";
    public static final String TAG = PreferenceUtils.class.getCanonicalName();

    public static final String KEY_DONT_SHOW_BACKGROUND_DATA_ALERT = "KEY_DONT_SHOW_BACKGROUND_DATA_ALERT";
    public static final String KEY_DONT_SHOW_BATTERY_SAVER_ALERT = "KEY_DONT_SHOW_BATTERY_SAVER_ALERT";


    private PreferenceUtils() {
        // Hide the utility class constructor
    }

    /**
     * Gets the shared preference.
     *
     * @param context the context
     * @return the preference
     */
    private static SharedPreferences getPreferences(Context context) {

        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE);
    }

    /**
     * Gets the boolean shared preference.
     *
     * @param context      the context
     * @param key          the key name
     * @return the stored value, or false if none is stored
     */
    public static boolean getBoolean(final Context context,
                                     final String key) {
        // A key that was never stored reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * Sets the boolean shared preference.
     *
     * @param context   the context
     * @param key       the keyName
     * @param newValue  the newValue
     */
    public static void setBoolean(final Context context,
                                  final String key,
                                  final boolean newValue) {
        // apply() makes the value visible to reads at once and writes to disk asynchronously.
        getPreferences(context)
                .edit()
                .putBoolean(key, newValue)
                .apply();
    }

    /**
     * Clear Preferences.
     *
     * @param context       the context
     */
    public static void clear(final Context context) {
        // This removes every key in this file, both alert flags included.
        getPreferences(context)
                .edit()
                .clear()
                .apply();
    }
}
