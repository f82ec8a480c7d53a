/*
 * Walks the first screens of the app under Robolectric: the splash screen without a user, the
 * login of the seeded account, and the full registration of a new email through privacy policy and
 * the register steps. Each test fills text fields, taps buttons and follows the activity started
 * next with followStartedActivity. Registration steps are fragments swapped in one container, and
 * currentStep waits for each new step's view before the test fills it.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.database.UserPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartAndLoginTest extends AppTestCase {

    @Test
    public void withNoUserTheAppReachesLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's clock by one second so delayed work the splash screen posted
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(followStartedActivity() instanceof LoginActivity);
    }

    @Test
    public void seededUserLogsInToHomeWithSixTabs() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        emailStep(login, "alice@example.com");
        View password = login.findViewById(R.id.et_register_password);
        // The password field appears after the email step answers, so the test waits for it to
        // become visible.
        idleUntil(() -> password.getVisibility() == View.VISIBLE);
        type(login.getWindow().getDecorView(), R.id.et_register_password, "Alice#2026");
        login.findViewById(R.id.btn_get_in).performClick();

        HomeActivity home = followStartedActivity();
        assertEquals(6, ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabCount());
        assertEquals(101, UserPreference.getInstance(context).getPkAccount());
        // No saved preference value may equal the typed password.
        assertFalse(context.getSharedPreferences("user_pref", 0).getAll().containsValue("Alice#2026"));
    }

    @Test
    public void newUserRegistersThroughAllSteps() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        emailStep(login, "dave@example.com");
        // An unknown email leads first to the privacy policy; its result is handed back to login
        // by hand.
        PrivacyPolicyActivity policy = followStartedActivity();
        policy.findViewById(R.id.btn_accept_pp).performClick();
        Intent policyIntent = policy.getIntent();
        shadowOf(login).receiveResult(policyIntent, Activity.RESULT_OK, null);

        RegisterActivity register = followStartedActivity();
        // The first step has no previous view to differ from.
        View group = currentStep(register, null);
        type(group, R.id.edit_groupid, "WELROLOR");
        type(group, R.id.edit_password, "agency123");
        group.findViewById(R.id.btn_group_continue).performClick();
        View phone = currentStep(register, group);
        type(phone, R.id.edit_name, "Dave");
        type(phone, R.id.edit_country_code, "+1");
        type(phone, R.id.edit_number, "5550123456");
        phone.findViewById(R.id.btn_continue).performClick();
        View password = currentStep(register, phone);
        type(password, R.id.et_enter_password, "Dave#2026x");
        type(password, R.id.et_confirm_password, "Dave#2026x");
        password.findViewById(R.id.btn_continue).performClick();
        View confirm = currentStep(register, password);
        assertEquals("dave@example.com", ((TextView) confirm.findViewById(R.id.tv_email_value)).getText().toString());
        confirm.findViewById(R.id.btn_register).performClick();

        assertTrue(followStartedActivity() instanceof HomeActivity);
        // A new account gets an id above the seeded 101.
        assertTrue(UserPreference.getInstance(context).getPkAccount() > 101);
    }

    private void emailStep(LoginActivity login, String email) {
        type(login.getWindow().getDecorView(), R.id.edit_email, email);
        login.findViewById(R.id.btn_get_in).performClick();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Waits until the register container shows a step other than the previous one and returns its view. */
    private static View currentStep(RegisterActivity register, View previous) {
        // Compares views by identity, so it keeps waiting while the container still shows the
        // previous step.
        final View[] step = new View[1];
        idleUntil(() -> {
            Fragment fragment = register.getSupportFragmentManager().findFragmentById(R.id.fl_register_container);
            step[0] = fragment == null ? null : fragment.getView();
            return step[0] != null && step[0] != previous;
        });
        return step[0];
    }
}
