/*
 * Stores a two-message conversation between account 101 and contact 102 through the DbController
 * singleton and reads it back. The current user id is set in UserPreference first, and a plain
 * Robolectric activity supplies the context for every call. Saving the same list twice checks that
 * a resync does not duplicate messages, and the read-back checks both the count and the
 * newest-first order.
 */
package com.welrolor.securedcomm.controller;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.model.MessageList;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

public class DbControllerTest extends AppTestCase {

    @Test
    public void savesAndReadsBackAConversation() {
        // Makes 101 the logged-in account, so the messages are stored as a chat with 102.
        UserPreference.getInstance(context).setIntField(UserPreference.FIELD_PK_ACCOUNT, 101);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Contact bob = new Contact();
        bob.setPkAccount(102);
        bob.setName("Bob");
        MessageList list = new MessageList();
        list.setUserDetails(new ArrayList<>(Arrays.asList(bob)));
        list.setMessages(new ArrayList<>(Arrays.asList(message("1", 101, 102, "hi", "1000"),
                message("2", 102, 101, "hello", "2000"))));

        DbController.getInstance().saveMessages(activity, new ArrayList<>(Arrays.asList(list)), true, false);
        // A resync stores the same text messages, which have no media URL, again.
        DbController.getInstance().saveMessages(activity, new ArrayList<>(Arrays.asList(list)), true, false);

        // Page 0 of the chat with 102 must hold two messages, not four, with "hello" at time 2000
        // before "hi" at time 1000.
        ArrayList<Message> stored = DbController.getInstance().getChatMessageInPage(activity, 102, false, 0);
        assertEquals(2, stored.size());
        assertEquals("hello", stored.get(0).getMessage());
        assertEquals("hi", stored.get(1).getMessage());
        // A contact with no messages gets an empty page.
        assertEquals(0, DbController.getInstance().getChatMessageInPage(activity, 103, false, 0).size());
    }

    private static Message message(String id, int sender, int receiver, String text, String timeStamp) {
        Message message = new Message();
        message.setMessageId(id);
        message.setSenderPkAccount(sender);
        message.setReceiverPkAccount(receiver);
        message.setMessage(text);
        message.setTimeStamp(timeStamp);
        return message;
    }
}
