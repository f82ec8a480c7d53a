package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers of the account, profile and settings tests: a user logged in as LoginActivity saves it,
 * the Settings tab of HomeActivity and its rows.
 */
abstract class SignedInCase extends AppTestCase {

    protected static final String ALICE = "alice@example.com";

    protected HomeActivity home;

    /** Opens HomeActivity on its Settings tab and returns the settings list once it is filled. */
    protected RecyclerView openSettings() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabAt(5).select();
        final RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> (list[0] = home.findViewById(R.id.recycler_settings)) != null
                && list[0].getAdapter() != null);
        return list[0];
    }

    /** Taps the row of the settings list with this title. */
    protected static void clickRow(RecyclerView list, String title) {
        View row = row(list, title);
        if (row == null) {
            fail("no row " + title);
        }
        row.performClick();
    }

    /** The row with this title, or null; the list is laid out tall enough to hold every row. */
    protected static View row(RecyclerView list, String title) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.settings_title)).getText())) {
                return row;
            }
        }
        return null;
    }

    /** Taps the row and returns the intent of the screen it starts. */
    protected static Intent rowIntent(RecyclerView list, String title) {
        clickRow(list, title);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            fail(title + " started nothing");
        }
        return next;
    }

    /** Taps the row and builds, starts and resumes the screen it opens. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openRow(RecyclerView list, String title, Class<T> type) {
        Intent next = rowIntent(list, title);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until a toast with this text has been shown. */
    protected static void awaitToast(String text) {
        idleUntil(() -> ShadowToast.showedToast(text));
    }
}
