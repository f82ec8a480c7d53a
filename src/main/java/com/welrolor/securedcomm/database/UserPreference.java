/*
 * Keeps the signed-in account's profile, settings and sync state in one private SharedPreferences
 * file, "user_pref", reached through a single lazily created instance. saveUserData writes the
 * login result in one batch. The typed getters and setters read or write any key the caller names,
 * and the FIELD_ constants are those key names. Reads fall back to 0, "" or the caller's default
 * when a key is absent, so a cleared file reads as a logged-out user. Writes use apply(), which
 * updates memory at once and writes to disk in the background, while clearAll uses commit().
 */
package com.welrolor.securedcomm.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.UserDetail;
import com.welrolor.securedcomm.utility.Constants;

public class UserPreference {

    /**
     * The string values are the keys stored on disk, so changing one leaves data already saved
     * under the old key unreadable through that constant.
     */
    public static final String FIELD_PK_ACCOUNT = "pkAccount";
    public static final String FIELD_CHAT_PK_ACCOUNT = "pkChatAccount";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_PROFILE_IMAGE = "profileImage";
    public static final String FIELD_IS_FIRST_TIME = "IS_FIRST_TIME";
    public static final String FIELD_BASE_URL = "BASE_URL";
    public static final String FIELD_IS_DND = "IS_DND";
    public static final String FIELD_FROM_TIME = "FROM_TIME";
    public static final String FIELD_IS_DND_PERMANENET = "IS_DND_PERM";
    public static final String FIELD_TIME_STAMP_MESSAGE = "TIME_STAMP_MESSAGE";
    public static final String FIELD_TIME_STAMP_GROUP = "TIME_STAMP_GROUP";
    public static final String FIELD_TIME_STAMP_CONTACT = "TIME_STAMP_CONTACT";
    public static final String FIELD_TIME_STAMP_FAV_CONTACT = "TIME_STAMP_FAV_CONTACT";
    public static final String FIELD_TO_TIME = "TO_TIME";
    public static final String FIELD_IS_LOAD_MESSAGE = "IS_LOAD_MESSAGE";
    public static final String FIELD_APP_VERSION = "APP_VERSION";
    public static final String FIELD_SELECT_DAYS = "SELECT_DAYS";
    public static final String FIELD_FONT_SIZE = "FONT_SIZE";
    public static final String FIELD_TO_TIME_HOUR_INT = "TO_TIME_HOUR_INT";
    public static final String FIELD_TO_TIME_MIN_INT = "TO_TIME_MIN_INT";
    public static final String FIELD_FROM_TIME_HOUR_INT = "FROM_TIME_HOUR_INT";
    public static final String FIELD_FROM_TIME_MIN_INT = "FROM_TIME_MIN_INT";
    public static final String FIELD_FROM_TIME_LOCAL = "LOCAL_FROM_TIME";
    public static final String FIELD_TO_TIME_LOCAL = "LOCAL_TO_TIME";
    public static final String FIELD_HOME_GROUP_PK_ACCOUNT = "HOME_GROUP_PK_ACCOUNT";
    public static final String FIELD_TOKEN = "TOKEN";
    public static final String FIELD_ORIGINAL_PASSWORD = "FIELD_ORIGINAL_PASSWORD";
    public static final String FIELD_SHA_PASSWORD = "FIELD_SHA_PASSWORD";
    public static final String FIELD_AES_PASSWORD = "FIELD_AES_PASSWORD";
    public static final String FIELD_DISABLE_BURN = "DISABLE_BURN";
    public static final String FIELD_DISABLE_PRIVATE_GROUP = "DISABLE_PRIVATE_GROUP";
    /**
     * Shared by every caller in the process; getInstance creates it on first use.
     */
    private static UserPreference preference;
    private SharedPreferences sharedPreferences;

    private UserPreference(Context context) {
        sharedPreferences = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used. Later calls ignore the argument and return the
     * existing instance.
     */
    public static UserPreference getInstance(Context context) {
        if (preference == null) {
            preference = new UserPreference(context);
        }
        return preference;
    }

    /**
     * Values follow getDisablePrivateGroup: 0 enabled, 1 disabled.
     */
    public void saveDisablePrivateGroup(int IsDisablePrivateGroup) {

        // Returning early keeps Constants.isDisableGroupDataChanges from being raised when nothing
        // changes. For example, with 0 stored, a 1 raises the flag and is written, and a second 1
        // does nothing. Because an absent key reads as 0, saving 0 on a fresh file is also a
        // no-op.
        if (getDisablePrivateGroup() == IsDisablePrivateGroup) {
            return;
        }
        Constants.isDisableGroupDataChanges = true;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(FIELD_DISABLE_PRIVATE_GROUP, IsDisablePrivateGroup);
        editor.apply();
    }

    /**
     * Expects response.getData() to be a UserDetail with at least one agency group. If the cast or
     * get(0) throws, apply() is never reached and none of these values are saved.
     */
    public void saveUserData(ServerResponse response, String shaPassword, String aesPassword) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(FIELD_PK_ACCOUNT, ((UserDetail) response.getData()).getPkAccount());
        editor.putString(FIELD_EMAIL, ((UserDetail) response.getData()).getEmail());
        editor.putString(FIELD_PROFILE_IMAGE, ((UserDetail) response.getData()).getImageURL());
        editor.putString(FIELD_NAME, ((UserDetail) response.getData()).getName());
        editor.putString(FIELD_BASE_URL, ((UserDetail) response.getData()).getBaseUrl());
        // The account of the first agency group in the list is stored as the home group.
        editor.putInt(FIELD_HOME_GROUP_PK_ACCOUNT, ((UserDetail) response.getData()).getAgncyGroup().get(0).getPkAccount());
        editor.putInt(FIELD_DISABLE_BURN, ((UserDetail) response.getData()).getIsDisableBurn());
        editor.putInt(FIELD_DISABLE_PRIVATE_GROUP, ((UserDetail) response.getData()).getIsDisablePrivateGroup());
        // The plain password is not kept; this drops one that an earlier version stored.
        editor.remove(FIELD_ORIGINAL_PASSWORD);
        // A null hash leaves any previously stored value in place rather than erasing it; the same
        // holds for the AES value below.
        if (shaPassword != null) {
            editor.putString(FIELD_SHA_PASSWORD, shaPassword);
        }
        if (aesPassword != null) {
            editor.putString(FIELD_AES_PASSWORD, aesPassword);
        }
        editor.apply();
    }

    /**
     * Absent keys read as 0, so a stored 0 cannot be told apart from an unset key.
     */
    public int getIntField(String field) {
        return sharedPreferences.getInt(field, 0);
    }

    public void setIntField(String field, int value) {
        sharedPreferences.edit().putInt(field, value).apply();
    }

    public boolean getBooleanField(String field, boolean defaultValue) {
        return sharedPreferences.getBoolean(field, defaultValue);
    }

    public void setBooleanField(String field, boolean value) {
        sharedPreferences.edit().putBoolean(field, value).apply();
    }

    /**
     * Absent keys read as "", never null.
     */
    public String getStringField(String field) {
        return sharedPreferences.getString(field, "");
    }

    public void setStringField(String field, String value) {
        sharedPreferences.edit().putString(field, value).apply();
    }

    public int getPkAccount() {
        return sharedPreferences.getInt(FIELD_PK_ACCOUNT, 0);
    }

    public int getHomeGroupPkAccount() {
        return sharedPreferences.getInt(FIELD_HOME_GROUP_PK_ACCOUNT, 0);
    }

    public int getDisableBurn() {
        return sharedPreferences.getInt(FIELD_DISABLE_BURN, 0);
    }

    //0 is enable ,1 is disable
    public int getDisablePrivateGroup() {
        return sharedPreferences.getInt(FIELD_DISABLE_PRIVATE_GROUP, 0);
    }

    public String getPkAccountString() {
        return String.valueOf(sharedPreferences.getInt(FIELD_PK_ACCOUNT, 0));
    }

    /**
     * commit() writes synchronously, so the file is empty on disk before this returns. With
     * FIELD_PK_ACCOUNT gone, isUserLoggedIn then returns false.
     */
    public void clearAll() {
        sharedPreferences.edit().clear().commit();
    }

    /**
     * A user counts as logged in exactly when a non-zero account number is stored, which
     * saveUserData sets and clearAll removes.
     */
    public boolean isUserLoggedIn() {
        return getPkAccount() != 0;
    }

    /**
     * Same behaviour as setStringField; the caller chooses the key.
     */
    public void setMyImagePath(String field, String value) {
        sharedPreferences.edit().putString(field, value).apply();
    }

    public String getMyImagePath(String field) {
        return sharedPreferences.getString(field, "");
    }
}
