/*
 * Shared helpers for the messaging tests, built on the backend, context and polling of
 * AppTestCase. A test stages server data as another user through send, then logs in, which first
 * wipes the app's local state. It then drives Home, Recents and the chat with real view clicks.
 * Server pushes stay with the backend until deliverPushes passes them to a freshly created
 * MyFirebaseMessagingService. Row lookups lay out the window first and return null until the row
 * exists, so callers poll them with idleUntil.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.fcm.MyFirebaseMessagingService;
import com.welrolor.securedcomm.fragment.RecentsFragment;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.network.apicall.SendMessageApiCall;
import com.welrolor.securedcomm.utility.AesUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the messaging tests: alice (101) and bob (102) of the seed, agency group 100.
 */
public abstract class MessagingTestCase extends AppTestCase {
    /**
     * Account ids of the seeded users and the agency group; send also turns the receiver's id into
     * the encryption key.
     */
    protected static final int ALICE = 101;
    protected static final int BOB = 102;
    protected static final int AGENCY = 100;

    @Before
    public void verifyBobAndGrantPermissions() {
        // Before each test, marks Bob's email as verified in the backend and grants the app
        // storage, camera and audio permissions.
        backend.verifyEmail("bob@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** Logs out whoever is logged in (as Settings does), then logs in. */
    @Override
    protected void logIn(String email, String password) {
        UserPreference preference = UserPreference.getInstance(context);
        // Clearing preferences and the database starts each login with none of the previous user's
        // data.
        preference.clearAll();
        DbController.getInstance().clearDatabase(context);
        // The base URL is set after clearAll, which would otherwise wipe it, so the login that
        // follows talks to the test backend.
        preference.setStringField(UserPreference.FIELD_BASE_URL, backend.getBaseUrl());
        super.logIn(email, password);
    }

    protected void logInAlice() {
        logIn("alice@example.com", "Alice#2026");
    }

    protected void logInBob() {
        logIn("bob@example.com", "Bob#2026");
    }

    /** Another user's app sends a text: SendMessageApiCall with the text encrypted for the receiver. */
    protected void send(int from, int to, String text) {
        Message message = new Message();
        message.setSenderPkAccount(from);
        message.setReceiverPkAccount(to);
        // The receiver's id as a string is the AES key, so a message to a group is keyed by the
        // group's id.
        message.setMessageEncrypted(AesUtils.encrypt(text, String.valueOf(to)));
        message.setMediaURL("");
        // execute must return null, or the test stops here.
        assertNull(execute(new SendMessageApiCall(message)));
    }

    /** Hands the user's kept pushes to the app as Firebase would. */
    protected void deliverPushes(int pkAccount) {
        // Each push the backend kept for the account is handed to the app, one service call per
        // push, in the order returned.
        for (Map<String, String> data : backend.takePushes(pkAccount)) {
            push(data);
        }
    }

    protected static void push(Map<String, String> data) {
        // A new service is created for each push, and onMessageReceived is called on it directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    /** Opens Home and taps its Recents tab. */
    protected HomeActivity openRecents() {
        return recentsController().get();
    }

    /** As openRecents, keeping the controller that destroys Home before another user logs in. */
    protected ActivityController<HomeActivity> recentsController() {
        // setup brings Home to the resumed state, and selecting tab 2 shows Recents.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((TabLayout) home.get().findViewById(R.id.tablayout_home)).getTabAt(2).select();
        return home;
    }

    protected static RecyclerView recentsList(HomeActivity home) {
        // A RecentsFragment counts only once its view exists; until then this returns null and
        // callers keep polling.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecentsFragment && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recycler_recent);
            }
        }
        return null;
    }

    /** Waits for the Recents row titled name and returns it. */
    protected static View recentRow(HomeActivity home, String name) {
        final View[] row = new View[1];
        // idleUntil reruns the lookup until the row exists, and the array carries the row out of
        // the lambda.
        idleUntil(() -> (row[0] = rowWithText(recentsList(home), R.id.title, name)) != null);
        return row[0];
    }

    /** Taps the Recents row of the conversation and returns the chat it opens. */
    protected MessageActivity openChat(HomeActivity home, String name) {
        recentRow(home, name).performClick();
        // The tap starts MessageActivity, which followStartedActivity returns.
        return followStartedActivity();
    }

    /** The first laid out row of the list whose view id shows the text, or null. */
    protected static View rowWithText(RecyclerView list, int id, String text) {
        // A missing list yields null, so a poll made before Recents is ready simply tries again.
        if (list == null) {
            return null;
        }
        // Laying out first is what creates the child rows scanned below.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Texts of the chat's laid out message rows, top to bottom. */
    protected static List<String> shownMessages(MessageActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_message_list);
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_chat_text)).getText().toString());
        }
        return texts;
    }

    protected static void waitForMessage(MessageActivity chat, String text) {
        idleUntil(() -> shownMessages(chat).contains(text));
    }

    /** Opens the chat's menu and returns its pop-up list of the items shown. */
    protected static ListView openChatMenu(MessageActivity chat) {
        // The menu icon opens a pop-up window, whose content view is searched for the list of
        // items.
        chat.findViewById(R.id.iv_menu).performClick();
        return listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    /**
     * Searches depth first: returns the view itself if it is a ListView, otherwise the first
     * ListView among its descendants, or null.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    protected static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem and is read by its title.
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    protected static void clickItem(ListView menu, String title) {
        // The title's index serves as both position and id of the click, and getView supplies the
        // row view passed with it.
        int position = titles(menu).indexOf(title);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /**
     * Measures and lays out the whole window at exactly 480 by 800 pixels, so the RecyclerView
     * gets a size and binds the rows that fit.
     */
    protected static void layOut(RecyclerView list) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertNotNull(list);
    }
}
