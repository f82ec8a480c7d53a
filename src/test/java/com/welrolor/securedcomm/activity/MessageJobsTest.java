/*
 * Drives whole chat scenarios as Alice, each starting from Home's Recents tab, with messages sent
 * by other users through the test backend. Messages seeded before login arrive with the first
 * fetch. Messages sent after a Recents row has appeared arrive only when deliverPushes hands them
 * over, and these are the ones counted as unread. Screens are read back through the
 * MessagingTestCase helpers. Results are polled with idleUntil because loading and rendering
 * finish asynchronously.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.network.apicall.GetRecentMessageApiCall;
import com.welrolor.securedcomm.utility.AesUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The chat jobs, each from Home's Recents tab. */
public class MessageJobsTest extends MessagingTestCase {

    @Test
    public void conversationShowsItsHistoryWithOlderPagesOnScrollUpAndIsMarkedRead() {
        send(BOB, ALICE, "m1");
        logInAlice();
        HomeActivity home = openRecents();
        // Waiting for the row lets the first fetch finish before m2 to m30 are sent, so those 29
        // reach the app by push.
        recentRow(home, "Bob Unverified");
        for (int i = 2; i <= 30; i++) {
            send(BOB, ALICE, "m" + i);
        }
        deliverPushes(ALICE);
        // The badge counts only the 29 pushed messages, m2 to m30, and not m1 from the first
        // fetch.
        idleUntil(() -> unread(recentRow(home, "Bob Unverified")).equals("29"));

        MessageActivity chat = openChat(home, "Bob Unverified");
        RecyclerView list = chat.findViewById(R.id.rv_message_list);
        waitForMessage(chat, "m30");
        // Once m30 shows, the chat holds 25 of the 30 messages; the five older ones load only on a
        // drag toward the top.
        assertEquals(25, list.getAdapter().getItemCount());
        // One drag loads the five older messages, taking the count from 25 to 30.
        dragDown(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 30);
        // A second drag brings the top of the list into view, so m1's row is laid out;
        // shownMessages sees only laid-out rows.
        dragDown(list);
        waitForMessage(chat, "m1");

        // Opening the chat must mark the conversation read, which hides Bob's badge.
        idleUntil(() -> recentRow(home, "Bob Unverified").findViewById(R.id.tv_unread_count).getVisibility() == View.GONE);
        // With nothing unread, the tab title has no count in brackets, unlike "Recents (3)" in the
        // last test.
        idleUntil(() -> recentsTab(home).equals("Recents"));
    }

    @Test
    public void sentTextIsReadByTheReceiver() {
        send(BOB, ALICE, "Hi Alice");
        logInAlice();
        ActivityController<HomeActivity> home = recentsController();
        recentRow(home.get(), "Bob Unverified").performClick();
        ActivityController<MessageActivity> aliceChat = followStartedController();
        MessageActivity chat = aliceChat.get();
        waitForMessage(chat, "Hi Alice");
        ((EditText) chat.findViewById(R.id.edit_message)).setText("Hello Bob");
        chat.findViewById(R.id.imgbtn_send).performClick();
        waitForMessage(chat, "Hello Bob");
        // A push kept for Bob shows that Alice's text reached the server before her screens are
        // torn down.
        idleUntil(() -> !backend.takePushes(BOB).isEmpty());

        // Alice's screens go first, as on a device, so that none of them answers Bob's broadcasts.
        aliceChat.pause().stop().destroy();
        home.pause().stop().destroy();
        // logIn clears Alice's preferences and database first, so Bob's screens are built only
        // from what the server holds.
        logInBob();
        MessageActivity received = openChat(openRecents(), "Alice Seed");
        waitForMessage(received, "Hello Bob");
    }

    @Test
    public void messageIsForwardedToAnotherConversation() {
        send(BOB, ALICE, "hi there");
        send(BOB, AGENCY, "agency news");
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Bob Unverified");
        waitForMessage(chat, "hi there");
        rowWithText(chat.findViewById(R.id.rv_message_list), R.id.txt_chat_text, "hi there").performLongClick();
        chat.findViewById(R.id.forward).performClick();

        MessageForwardActivity forward = followStartedActivity();
        // A one-element array lets the polling lambda pass the found row out.
        final View[] agency = new View[1];
        idleUntil(() -> (agency[0] = rowWithText(forward.findViewById(R.id.rv_forward), R.id.title, "Welrolor Agency")) != null);
        agency[0].performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MessageActivity groupChat = followStartedActivity();
        waitForMessage(groupChat, "hi there");

        // A member of the group fetches the copy and reads it with the group's key.
        idleUntil(() -> !backend.takePushes(BOB).isEmpty());
        GetRecentMessageApiCall fetch = new GetRecentMessageApiCall(context, String.valueOf(BOB), "", "1");
        execute(fetch);
        Message copy = null;
        // Keeps the last message of the conversation that has group details; if several have them,
        // the last such conversation wins.
        for (MessageList conversation : ((ServerResponseList<MessageList>) fetch.getResult()).getData()) {
            if (!conversation.getGroupDetails().isEmpty()) {
                copy = conversation.getMessages().get(conversation.getMessages().size() - 1);
            }
        }
        assertEquals(ALICE, copy.getSenderPkAccount());
        // send encrypts with the receiver's id as the key, so the group copy decrypts with the
        // group's id, 100.
        assertEquals("hi there", AesUtils.decrypt(copy.getMessage(), String.valueOf(AGENCY)));
    }

    @Test
    public void conversationIsBurnedFromTheChatMenu() {
        send(BOB, ALICE, "secret");
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Bob Unverified");
        waitForMessage(chat, "secret");
        clickItem(openChatMenu(chat), "Burn messages");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chat closes once the burn is done.
        idleUntil(chat::isFinishing);
        assertEquals("1 message burned successfully", ShadowToast.getTextOfLatestToast());

        // The first push kept for Bob has type 1 and names Alice's account.
        List<Map<String, String>> pushes = backend.takePushes(BOB);
        assertEquals("1", pushes.get(0).get("pushType"));
        assertEquals(String.valueOf(ALICE), pushes.get(0).get("pkAccount"));
    }

    @Test
    public void recentsListConversationsWithUnreadCountsAndTheTabBadge() {
        send(BOB, ALICE, "first");
        logInAlice();
        HomeActivity home = openRecents();
        // As in the first test, waiting for the row makes the later sends arrive by push.
        recentRow(home, "Bob Unverified");
        send(BOB, ALICE, "second");
        send(BOB, ALICE, "third");
        send(BOB, AGENCY, "to everyone");
        deliverPushes(ALICE);

        idleUntil(() -> unread(recentRow(home, "Bob Unverified")).equals("2"));
        View group = recentRow(home, "Welrolor Agency");
        assertEquals("1", unread(group));
        assertEquals("to everyone", ((TextView) group.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("third", ((TextView) recentRow(home, "Bob Unverified").findViewById(R.id.subtitle)).getText().toString());
        // The tab sums the unread counts across conversations: 2 from Bob plus 1 from the agency
        // gives 3.
        idleUntil(() -> recentsTab(home).equals("Recents (3)"));
    }

    /**
     * Returns an empty string while the badge is hidden, so a hidden badge never matches a count.
     */
    private static String unread(View row) {
        TextView count = row.findViewById(R.id.tv_unread_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /**
     * Index 2 is the tab that recentsController selects as Recents.
     */
    private static String recentsTab(HomeActivity home) {
        return ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabAt(2).getText().toString();
    }

    /** A finger drags the list down, toward older messages. */
    private static void dragDown(RecyclerView list) {
        // All events share one down time, and the finger moves from y 100 to 5000 within 150 ms.
        // That is far past the 800-pixel window of layOut, so the list is pulled as far as it goes
        // toward its first row.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 5000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 100, 5000, 0));
    }
}
