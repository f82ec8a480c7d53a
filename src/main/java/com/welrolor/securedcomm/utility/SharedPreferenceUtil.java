/*
 * Reads and writes app settings and session values in a single private SharedPreferences file.
 * These include registration user and password, flags for accepted terms and registration, screen
 * and keyboard sizes, the current conversation and PIN choices, stored message strings, the
 * pattern lock and on/off toggles for tutorials and notifications. Each setter opens a fresh
 * editor and commits it synchronously; the boolean result of commit is ignored. Each getter
 * supplies its own default, so a missing key reads as false, 0, null, "", " " or "nouser"
 * depending on the method.
 */
package com.welrolor.securedcomm.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SharedPreferenceUtil {
    /**
     * Name of the preferences file. Every instance built from any Context reads and writes this
     * same file.
     */
    private final String APP_PREF_NAME = "UserRegistrationToXMPP";
    private final String APPREGISTERED_1 = "APPREGISTERED";
    private final String TERMACCEPTED = "TERMACCEPTED";
    private final String GCMMESSAGEREGISTER = "GCMMESSAGEREGISTER";
    private final String KEYBOARDHEIGHT = "KEYBOARDHEIGHT";
    private final String SCREENHEIGHT = "SCREENHEIGHT";
    private final String SCREENWIDTH = "SCREENWIDTH";
    private final String SCREENNUMBER = "SCREENNUMBER";
    private final String CONVOID = "CONVOID";
    private final String PinChoosen = "PinChoosen";
    private final String pinToStartChatWith = "pinToStartChatWith";
    private final String pinIdToStartChatWith = "pinIdToStartChatWith";

    private final String PATTERNSTRING = "PATTERNSTRING";


    private final String InstuctionNotificationPage = "InstuctionNotificationPage";
    private final String InstuctionSettingPage = "InstuctionSettingPage";
    private final String InstuctionPinComposePage = "InstuctionPinComposePage";
    private final String InstuctionPinCreationPage = "InstuctionPinCreationPage";
    private final String InstuctionPinPage = "InstuctionPinPage";
    private final String InstuctionChatPage = "InstuctionChatPage";
    private final String ALTERHIDECHATTABLE = "ALTERHIDECHATTABLE";

    private final String ListSize = "ListSize";

    /**
     * Stays null when the constructor gets a null context, and then every getter and setter fails
     * with a NullPointerException.
     */
    private SharedPreferences prefs;
    /**
     * Replaced on every setter call, so it only holds the editor from the most recent write.
     */
    private SharedPreferences.Editor edit;


    private int listsize = 0;

    private final String IQDATA = "IQDATA";
    private final String IQARRAYLIST = "IQARRAYLIST";
    private final String ALERTDATA = "ALERTDATA";
    private final String SECRETALERTDATA = "SECRETALERTDATA";

    private final String PASSWORD = "PASSWORD";
    private final String SOUND = "SOUND";
    private final String NOTIFICATIONALERT = "NOTIFICATIONALERT";
    private final String HIDEPINONCHAT = "HIDEPINONCHAT";
    private final String PASSWORDON = "PASSWORDON";
    private final String EMAIL = "EMAIL";


    private ArrayList<String> list = null;

    private String anything = "";

    /**
     * A null context is tolerated here, but the object is then unusable, since no later method
     * checks prefs.
     */
    public SharedPreferenceUtil(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(
                    APP_PREF_NAME, Context.MODE_PRIVATE);
        }

        list = new ArrayList<>();

    }

    public void setUserOnRegistration(String user) {
        // Uses commit rather than apply, so the value is on disk before this call returns, at the
        // cost of blocking the calling thread.
        edit = prefs.edit();
        edit.putString("UserOnRegistration", user);
        edit.commit();

    }

    public String getUserOnRegistration() {
        // A missing user reads as the string "nouser", not null. Callers compare against that
        // marker to detect an absent registration.
        return prefs.getString("UserOnRegistration", "nouser");
    }

    public void setUserPasswordOnRegistration(String user) {
        edit = prefs.edit();
        edit.putString("UserPasswordOnRegistration", user);
        edit.commit();

    }

    public String getUserPasswordOnRegistration() {
        // Unlike the user name, a missing password reads as null.
        return prefs.getString("UserPasswordOnRegistration", null);
    }


    public boolean getAppRegiestered() {
        return prefs.getBoolean(APPREGISTERED_1, false);
    }

    public void setAppRegiestered(boolean value) {
        edit = prefs.edit();
        edit.putBoolean(APPREGISTERED_1, value);
        edit.commit();

    }


    public boolean getTermsAccepted() {
        return prefs.getBoolean(TERMACCEPTED, false);
    }

    public void setTermsAccepted(boolean value) {
        edit = prefs.edit();
        edit.putBoolean(TERMACCEPTED, value);
        edit.commit();

    }

    public boolean isGcmRegistered() {
        return prefs.getBoolean(GCMMESSAGEREGISTER, false);
    }

    public void setGcmRegistered(boolean value) {
        edit = prefs.edit();
        edit.putBoolean(GCMMESSAGEREGISTER, value);
        edit.commit();

    }

    public int getScreenHeight() {
        return prefs.getInt(SCREENHEIGHT, 0);
    }

    public void setScreenHeight(int value) {
        edit = prefs.edit();
        edit.putInt(SCREENHEIGHT, value);
        edit.commit();

    }

    public int getScreenWidth() {
        return prefs.getInt(SCREENWIDTH, 0);
    }

    public void setScreenWidth(int value) {
        edit = prefs.edit();
        edit.putInt(SCREENWIDTH, value);
        edit.commit();

    }

    public int getKeyboardHeight() {
        return prefs.getInt(KEYBOARDHEIGHT, 0);
    }

    public void setKeyboardHeight(int value) {
        edit = prefs.edit();
        edit.putInt(KEYBOARDHEIGHT, value);
        edit.commit();

    }

    public int getScreenNumber() {
        return prefs.getInt(SCREENNUMBER, 0);
    }

    public void setScreenNumber(int value) {
        edit = prefs.edit();
        edit.putInt(SCREENNUMBER, value);
        edit.commit();

    }

    public void setConvoId(String value) {
        edit = prefs.edit();
        edit.putString(CONVOID, value);
        edit.commit();

    }

    public String getConvoId() {
        // The default is a single space, not an empty string, so an unset conversation id is
        // non-empty under an isEmpty check.
        return prefs.getString(CONVOID, " ");
    }


    public void setPinChoosen(String value) {
        edit = prefs.edit();
        edit.putString(PinChoosen, value);
        edit.commit();

    }

    public String getPinChoosen() {
        return prefs.getString(PinChoosen, null);
    }

    public void setPinToStartChatWith(String value) {
        edit = prefs.edit();
        edit.putString(pinToStartChatWith, value);
        edit.commit();

    }

    public String getPinToStartChatWith() {
        return prefs.getString(pinToStartChatWith, null);
    }

    public void setPinIdToStartChatWith(String value) {
        edit = prefs.edit();
        edit.putString(pinIdToStartChatWith, value);
        edit.commit();

    }

    public String getPinIdToStartChatWith() {
        return prefs.getString(pinIdToStartChatWith, null);
    }


    public void setIQArrayList(String value) {
        edit = prefs.edit();
        edit.putString(IQARRAYLIST, value);
        edit.commit();

    }


    private void setListSize(int value) {
        edit = prefs.edit();
        edit.putInt(ListSize, value);
        edit.commit();

    }

    private int getListSize() {
        // The fallback is the listsize field, which is 0 and never changes here, so an unset
        // ListSize reads as 0.
        return prefs.getInt(ListSize, listsize);
    }

    public void setIQ(String value) {
        edit = prefs.edit();
        edit.putString(IQDATA, value);
        edit.commit();
    }

    public String getIQ() {
        // A missing IQ payload reads as "" instead of null, so callers can treat it as a String
        // without a null check.
        return prefs.getString(IQDATA, "");
    }


    public void setAlertMessage(String value) {
        edit = prefs.edit();
        edit.putString(ALERTDATA, value);
        edit.commit();
    }

    public String getAlertMessage() {
        return prefs.getString(ALERTDATA, "");
    }


    public void setSecretAlertMessage(String value) {
        edit = prefs.edit();
        edit.putString(SECRETALERTDATA, value);
        edit.commit();
    }

    public String getSecretAlertMessage() {
        return prefs.getString(SECRETALERTDATA, "");
    }



    public void setPassword(String password) {
        edit = prefs.edit();
        edit.putString(PASSWORD, password);
        edit.commit();
    }

    public String getPassword() {
        return prefs.getString(PASSWORD, "");
    }


    public void setEmailId(String emailId) {
        edit = prefs.edit();
        edit.putString(EMAIL, emailId);
        edit.commit();
    }

    public String getEmailId() {
        return prefs.getString(EMAIL, "");
    }


    public boolean isPasswordScreenOn() {

        return prefs.getBoolean(PASSWORDON, false);
    }

    /**
     * This overload with a boolean argument is a setter that stores the PASSWORDON flag; the
     * no-argument overload reads it. The parameter name does not affect which key is written.
     */
    public void isPasswordScreenOn(boolean isSoundEnabled) {
        edit = prefs.edit();
        edit.putBoolean(PASSWORDON, isSoundEnabled);
        edit.commit();
    }

    public boolean isHidePinOnChat() {

        return prefs.getBoolean(HIDEPINONCHAT, false);
    }

    public void isHidePinOnChat(boolean isSoundEnabled) {
        edit = prefs.edit();
        edit.putBoolean(HIDEPINONCHAT, isSoundEnabled);
        edit.commit();
    }


    public boolean isNotificationAlert() {

        // Notification alerts default to on, so a fresh install reads true until the user turns
        // them off.
        return prefs.getBoolean(NOTIFICATIONALERT, true);
    }

    public void isNotificationAlert(boolean isNotificationEnabled) {
        edit = prefs.edit();
        edit.putBoolean(NOTIFICATIONALERT, isNotificationEnabled);
        edit.commit();
    }


    public boolean isSoundOnNotification() {

        // Sound also defaults to true, unlike the other flags in this class, which default to
        // false.
        return prefs.getBoolean(SOUND, true);
    }

    public void isSoundOnNotification(boolean isSoundEnabled) {
        edit = prefs.edit();
        edit.putBoolean(SOUND, isSoundEnabled);
        edit.commit();
    }


    /**
     * The ALTERHIDECHATTABLE flag defaults to false, so the first read after install returns
     * false.
     */
    public boolean isAlterTableHideChat() {

        return prefs.getBoolean(ALTERHIDECHATTABLE, false);
    }

    public void isAlterTableHideChat(boolean isAltered) {
        edit = prefs.edit();
        edit.putBoolean(ALTERHIDECHATTABLE, isAltered);
        edit.commit();
    }

    /**
     * The tutorial-page flags all default to false, so each page reads as not yet shown until its
     * setter stores true.
     */
    public boolean isInstuctionChatPage() {
        return prefs.getBoolean(InstuctionChatPage, false);
    }

    public void isInstuctionChatPage(boolean instuction) {
        edit = prefs.edit();
        edit.putBoolean(InstuctionChatPage, instuction);
        edit.commit();
    }


    public boolean isInstuctionPinPage() {
        return prefs.getBoolean(InstuctionPinPage, false);
    }

    public void isInstuctionPinPage(boolean instuction) {
        edit = prefs.edit();
        edit.putBoolean(InstuctionPinPage, instuction);
        edit.commit();
    }

    public boolean isInstuctionPinCreationPage() {
        return prefs.getBoolean(InstuctionPinCreationPage, false);
    }

    public void isInstuctionPinCreationPage(boolean instuction) {
        edit = prefs.edit();
        edit.putBoolean(InstuctionPinCreationPage, instuction);
        edit.commit();
    }

    public boolean isInstuctionPinComposePage() {
        return prefs.getBoolean(InstuctionPinComposePage, false);
    }

    public void isInstuctionPinComposePage(boolean instuction) {
        edit = prefs.edit();
        edit.putBoolean(InstuctionPinComposePage, instuction);
        edit.commit();
    }

    public boolean isInstuctionSettingPage() {
        return prefs.getBoolean(InstuctionSettingPage, false);
    }

    public void isInstuctionSettingPage(boolean instuction) {
        edit = prefs.edit();
        edit.putBoolean(InstuctionSettingPage, instuction);
        edit.commit();
    }


    public boolean isInstuctionNotificationPage() {
        return prefs.getBoolean(InstuctionNotificationPage, false);
    }

    public void isInstuctionNotificationPage(boolean instuction) {
        edit = prefs.edit();
        edit.putBoolean(InstuctionNotificationPage, instuction);
        edit.commit();
    }


    /**
     * The pattern is stored as a plain string. getPatternLockString returns "" when none is set,
     * which callers can take to mean no pattern.
     */
    public void setPatternLockString(String patternString) {
        edit = prefs.edit();
        edit.putString(PATTERNSTRING, patternString);
        edit.commit();
    }

    public String getPatternLockString() {
        return prefs.getString(PATTERNSTRING, "");
    }

}
