package com.welrolor.securedcomm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.welrolor.securedcomm.activity.LoginActivity;
import com.welrolor.securedcomm.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start, with Robolectric as its host: `mvn test -Dtest=StartApp [-Demail=.. -Dpassword=..]`.
 * Starts the backend replacement on 127.0.0.1, points BASE_URL at it (AppTestCase), launches
 * SplashActivity and follows it to the screen it reaches, printing that screen's class and visible
 * texts. Given an email and password it logs in through LoginActivity's two steps and prints
 * HomeActivity's tabs.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity screen = followStartedActivity();
        print(screen);
        String email = System.getProperty("email");
        if (email == null || !(screen instanceof LoginActivity)) {
            return;
        }
        ((TextView) screen.findViewById(R.id.edit_email)).setText(email);
        screen.findViewById(R.id.btn_get_in).performClick();
        View password = screen.findViewById(R.id.et_register_password);
        idleUntil(() -> password.getVisibility() == View.VISIBLE
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        if (password.getVisibility() != View.VISIBLE) {
            print(followStartedActivity()); // ForceUpdateActivity while seed.json's minAppVersion is above the app's
            return;
        }
        ((TextView) password).setText(System.getProperty("password", ""));
        screen.findViewById(R.id.btn_get_in).performClick();
        Activity home = followStartedActivity();
        print(home);
        TabLayout tabs = home.findViewById(R.id.tablayout_home);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
