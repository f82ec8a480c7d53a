/*
 * Drives the account screens through Robolectric against the test backend, then checks toasts,
 * started activities, stored preferences and the backend's store. Several tests first sign in with
 * logIn from SignedInCase or stop at LoginActivity's password step through passwordStep; others
 * build LoginActivity and submit an email themselves. Network answers land later on the main
 * looper, so the tests wait with idleUntil or awaitToast before asserting. latestDialog and input
 * reach the AlertDialogs the app shows, and fillPasswords drives the change-password form. Account
 * 101 is the signed-in user whose stored password and device tokens are checked.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.fcm.MyFirebaseMessagingService;
import com.welrolor.securedcomm.utility.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.FixedAnswer;

/** The account outside registration, from the login screen or from Settings. */
public class AccountJobsTest extends SignedInCase {

    @Test
    public void forgotPasswordSendsTheResetLink() {
        // passwordStep submits the email and waits for the password field, which is where the
        // forgot link is used.
        LoginActivity login = passwordStep(ALICE);
        login.findViewById(R.id.forgot_pass).performClick();
        // The dialog opens prefilled with the email typed on the login screen, and confirming
        // sends that address unchanged.
        AlertDialog dialog = latestDialog();
        assertEquals(ALICE, input(dialog).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("A password reset link has been sent to " + ALICE);
    }

    @Test
    public void forgotPasswordSendsTheAddressTypedInTheDialog() {
        LoginActivity login = passwordStep(ALICE);
        login.findViewById(R.id.forgot_pass).performClick();
        AlertDialog dialog = latestDialog();
        // Overwriting the prefilled text shows that the dialog's own field is what gets sent: the
        // toast differs from the one for ALICE.
        input(dialog).setText("nobody@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("No account with this email");
    }

    @Test
    public void unverifiedUserGetsTheResendDialogAndTheEmailAgain() {
        LoginActivity login = passwordStep("bob@example.com");
        type(login, R.id.et_register_password, "Bob#2026");
        // The right password is given, yet the login is refused with a toast and the resend dialog
        // follows.
        login.findViewById(R.id.btn_get_in).performClick();
        awaitToast("Please verify your email address first");
        AlertDialog dialog = latestDialog();
        assertEquals(login.getString(R.string.dialog_verify_email_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("A verification email has been sent to bob@example.com");
        // A refused login stores no account, so pkAccount stays 0.
        assertEquals(0, UserPreference.getInstance(context).getPkAccount());
    }

    @Test
    public void emailTypedWithCapitalsLogsIn() {
        // The capitals in the typed email still resolve to account 101, which the stored pkAccount
        // confirms.
        LoginActivity login = passwordStep("Alice@Example.com");
        type(login, R.id.et_register_password, "Alice#2026");
        login.findViewById(R.id.btn_get_in).performClick();
        assertTrue(followStartedActivity() instanceof HomeActivity);
        assertEquals(101, UserPreference.getInstance(context).getPkAccount());
    }

    @Test
    public void privacyPolicyFromSettingsFallsBackToTheOfflinePage() throws Exception {
        logIn(ALICE, "Alice#2026");
        // openRow clicks the Settings row with that title and returns the activity it started.
        PrivacyPolicyActivity policy = openRow(openSettings(), "Privacy Policy", PrivacyPolicyActivity.class);
        // Opened from Settings, the accept button is hidden, while the registration path below
        // shows it.
        assertEquals(View.GONE, policy.findViewById(R.id.btn_accept_pp).getVisibility());
        WebView web = policy.findViewById(R.id.web_view);
        assertEquals("https://service.example/api/v5/Meeting/GetPrivacyPolicyView", shadowOf(web).getLastLoadedUrl());
        // Calling the client's onReceivedError with a null request and error acts as a failed
        // load, and the page switches to the bundled asset.
        shadowOf(web).getWebViewClient().onReceivedError(web, (WebResourceRequest) null, (WebResourceError) null);
        assertEquals("file:android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset throws if privacy_policy.html is not packaged, so the fallback URL
        // points at a file that exists.
        policy.getAssets().open("privacy_policy.html").close();
    }

    @Test
    public void registrationWaitsForThePolicyToBeAccepted() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_email, "dave@example.com");
        login.findViewById(R.id.btn_get_in).performClick();
        // An email with no account leads to the policy screen instead of the password step.
        PrivacyPolicyActivity policy = followStartedActivity();
        assertEquals(View.VISIBLE, policy.findViewById(R.id.btn_accept_pp).getVisibility());
        policy.onBackPressed();
        // receiveResult hands the result code the policy screen set on Back to LoginActivity's
        // onActivityResult.
        shadowOf(login).receiveResult(policy.getIntent(), shadowOf(policy).getResultCode(), null);
        awaitToast("Accept oue privacy policy to continue!");
        // No further screen was started, so registration stopped at the policy.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutFromSettingsOpensLogin() {
        logIn(ALICE, "Alice#2026");
        clickRow(openSettings(), "Logout");
        // The Logout row only asks for confirmation; the positive button does the logout.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(followStartedActivity() instanceof LoginActivity);
        awaitToast("Logged out");
        assertEquals(0, UserPreference.getInstance(context).getPkAccount());
        // The home screen opened by logIn is finishing too, so Back cannot return to the signed-in
        // screens.
        assertTrue(home.isFinishing());
    }

    @Test
    public void changePasswordFromSettings() {
        logIn(ALICE, "Alice#2026");
        ChangePasswordActivity screen = openRow(openSettings(), "Change Password", ChangePasswordActivity.class);
        fillPasswords(screen, "Alice#2026", "Alice#2027x");
        // Waiting for the screen to finish lets the request complete before the toast and the
        // store are checked.
        idleUntil(screen::isFinishing);
        awaitToast("Password changed");
        // The store keeps Utils.getPassword of the email and the new password, not the plain text.
        assertEquals(Utils.getPassword(ALICE, "Alice#2027x"), backend.getStore().users.get(101).password);
        // Mode 0 opens user_pref privately, and none of its values may equal the new password.
        assertFalse(context.getSharedPreferences("user_pref", 0).getAll().containsValue("Alice#2027x"));
    }

    @Test
    public void changePasswordRefusesAShortOrAWrongPassword() {
        logIn(ALICE, "Alice#2026");
        // Kept so the test can show that neither refused attempt changed the stored password.
        String stored = backend.getStore().users.get(101).password;
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Ab#12 has five characters and is refused with the screen's length alert.
        fillPasswords(screen, "Alice#2026", "Ab#12");
        awaitToast(screen.getString(R.string.alert_password_length));
        // A valid new password with a wrong current one gets its own toast, and the screen stays
        // open.
        fillPasswords(screen, "Alice#2025", "Alice#2027x");
        awaitToast("Current password is wrong");
        assertFalse(screen.isFinishing());
        assertEquals(stored, backend.getStore().users.get(101).password);
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        logIn(ALICE, "Alice#2026");
        AboutActivity about = openRow(openSettings(), "About", AboutActivity.class);
        assertEquals(about.getString(R.string.app_name), text(about, R.id.tv_app_name));
        // The expected text formats tv_app_version with 1.0 as the version.
        assertEquals(about.getString(R.string.tv_app_version, "1.0"), text(about, R.id.tv_app_version));
    }

    @Test
    public void upgradeRequiredOpensForceUpdateAndTheStore() {
        // A minimum version of 1.1 in the store makes the email step answer with
        // ForceUpdateActivity instead of the password step.
        backend.getStore().minAppVersion = "1.1";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_email, ALICE);
        login.findViewById(R.id.btn_get_in).performClick();
        ForceUpdateActivity update = followStartedActivity();
        assertEquals(update.getString(R.string.new_version_alert), text(update, R.id.tv_force_update_message));
        update.findViewById(R.id.btn_force_update).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The update button opens the market page for the app's own package id.
        assertEquals("market://details?id=com.welrolor.securedcomm", store.getDataString());
    }

    @Test
    public void code3020FromAnyCallLogsTheUserOut() {
        logIn(ALICE, "Alice#2026");
        // FixedAnswer makes the account-details endpoint answer code 3020 with logoutRequired set.
        // Opening a profile triggers that request from a screen outside login.
        FixedAnswer.set(backend, "/api/v5/Profile/iaGetAccountDetails", 200,
                "{\"code\":3020,\"logoutRequired\":1,\"message\":\"Your session has ended\"}");
        Robolectric.buildActivity(MemberProfileActivity.class, MemberProfileActivity.getStartIntent(context, 101)).setup();
        // The server's message appears on ForceUpdateActivity, and its button leads to login with
        // the stored account cleared.
        ForceUpdateActivity update = followStartedActivity();
        assertEquals("Your session has ended", text(update, R.id.tv_force_update_message));
        update.findViewById(R.id.btn_force_update).performClick();
        assertTrue(followStartedActivity() instanceof LoginActivity);
        assertEquals(0, UserPreference.getInstance(context).getPkAccount());
    }

    @Test
    public void refreshedPushTokenIsRegisteredForTheUser() {
        logIn(ALICE, "Alice#2026");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-2");
        // The wait ends once the preference holds token-2. Account 101's device tokens in the
        // store must then contain it as well.
        idleUntil(() -> "token-2".equals(UserPreference.getInstance(context).getStringField(UserPreference.FIELD_TOKEN)));
        assertTrue(backend.getStore().users.get(101).deviceTokens.contains("token-2"));
    }

    /**
     * Returns on the password step: after the email is submitted, et_register_password turns
     * visible once the backend has answered.
     */
    private LoginActivity passwordStep(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_email, email);
        login.findViewById(R.id.btn_get_in).performClick();
        View password = login.findViewById(R.id.et_register_password);
        idleUntil(() -> password.getVisibility() == View.VISIBLE);
        return login;
    }

    /**
     * The confirm field always repeats the new password, so only the length and the current
     * password can make a submit fail.
     */
    private static void fillPasswords(Activity screen, String current, String password) {
        type(screen, R.id.et_current_password, current);
        type(screen, R.id.et_enter_password, password);
        type(screen, R.id.et_confirm_password, password);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    /**
     * The cast expects the app to build its dialogs as androidx AlertDialogs.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text field a dialog was given with setView. */
    private static EditText input(AlertDialog dialog) {
        // The search starts at the decor view because a view given with setView sits nested inside
        // the dialog's layout.
        return (EditText) firstEditText((ViewGroup) dialog.getWindow().getDecorView());
    }

    /**
     * Searches depth first in child order and returns the first EditText. It returns null when
     * there is none, and the caller's cast then yields null.
     */
    private static View firstEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = firstEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
