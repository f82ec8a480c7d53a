/*
 * Hands data pushes to MyFirebaseMessagingService and checks the app's reaction to each push type.
 * A message push either refreshes an open chat or posts a notification. A burn push empties the
 * open chat and shows a notice. A deleted group, or disabled private groups, closes the open chat
 * with a toast. Pushes come either from those the test backend kept for Alice or from maps built
 * in the test.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.network.apicall.BurnMessageApiCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.Store;

/** Pushes as Firebase hands them to MyFirebaseMessagingService, with a chat open or not. */
public class MessagePushTest extends MessagingTestCase {

    @Test
    public void messagePushRefreshesTheOpenChat() {
        send(BOB, ALICE, "one");
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Bob Unverified");
        waitForMessage(chat, "one");
        send(BOB, ALICE, "two");
        deliverPushes(ALICE);
        waitForMessage(chat, "two");
        // With the chat open, no notification is posted.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void messagePushWithTheChatClosedPostsANotificationThatOpensIt() {
        logInAlice();
        openRecents();
        send(BOB, ALICE, "are you there?");
        deliverPushes(ALICE);
        // The notification is looked up by its id, which here is the sender's account.
        Notification notification = shadowOf(notifications()).getNotification(BOB);
        // The last saved intent of the content PendingIntent is the one that starts the chat, so
        // building MessageActivity from it acts as the tap.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intents[intents.length - 1]).setup().get();
        waitForMessage(chat, "are you there?");
    }

    @Test
    public void burnPushWipesTheOpenChatWithANotice() {
        send(BOB, ALICE, "soon gone");
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Bob Unverified");
        waitForMessage(chat, "soon gone");
        // Bob burns the conversation from his app.
        execute(new BurnMessageApiCall(String.valueOf(BOB), null, String.valueOf(ALICE), 0));
        deliverPushes(ALICE);

        // String.valueOf turns the dialog's CharSequence message, null included, into a string
        // before comparing.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Bob Unverified has burned the conversation."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The open chat shows no rows once the burn lands.
        idleUntil(() -> shownMessages(chat).isEmpty());
    }

    @Test
    public void groupDeletedPushClosesTheOpenGroupChat() {
        send(BOB, AGENCY, "last words");
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Welrolor Agency");
        waitForMessage(chat, "last words");
        // The group is deleted on the server; its members get push 2.
        backend.getStore().groups.remove(AGENCY);
        // The map carries the fields of push 2: type, the group's account, its name, the group
        // flag and the message.
        Map<String, String> push = new HashMap<>();
        push.put("pushType", "2");
        push.put("pkAccount", String.valueOf(AGENCY));
        push.put("name", "Welrolor Agency");
        push.put("isGroup", "1");
        push.put("message", "Welrolor Agency has been deleted.");
        push(push);

        idleUntil(chat::isFinishing);
        assertTrue(ShadowToast.showedToast("This group has been deleted."));
        // No messages of the group may remain on page 0 of the local database.
        assertTrue(DbController.getInstance().getChatMessageInPage(chat, AGENCY, true, 0).isEmpty());
    }

    @Test
    public void privateGroupsDisabledPushClosesAnOpenPrivateGroupChat() {
        // A private group (agency is false) with Alice and Bob as members, stored under a fresh
        // id.
        Store.Group team = new Store.Group();
        team.pkAccount = backend.getStore().nextId();
        team.name = "Team";
        team.agency = false;
        team.members.add(ALICE);
        team.members.add(BOB);
        backend.getStore().groups.put(team.pkAccount, team);
        send(BOB, team.pkAccount, "team talk");
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Team");
        waitForMessage(chat, "team talk");
        // Answers still on their way carry the old flag (0); they land before the push.
        long settled = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        // The administrator turns private groups off; every device gets push 99. The server's flag
        // follows the push, so no fetch in between saves it first.
        Map<String, String> push = new HashMap<>();
        push.put("pushType", "99");
        push.put("disablePrivateGroup", "1");
        push(push);
        backend.getStore().disablePrivateGroup = 1;

        idleUntil(chat::isFinishing);
        // The toast confirms which push closed the chat.
        assertTrue(ShadowToast.showedToast("Private groups have been disabled."));
    }

    private NotificationManager notifications() {
        return context.getSystemService(NotificationManager.class);
    }
}
