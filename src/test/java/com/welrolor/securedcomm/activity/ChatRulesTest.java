/*
 * Checks the chat screen's rules end to end: an empty composer opens the recorder instead of
 * sending, one-way groups and blocked contacts lose the composer, a blocked pair can't exchange
 * messages in either direction, media over the size limit is refused, and the menu drops Burn when
 * the chat or the server says so. Most tests seed messages, log Alice in, open the chat from the
 * recents list and then drive views and Robolectric shadows. They check the outcome through
 * toasts, views and the backend's push queue. DeviceAudio stands in for the media store, so the
 * audio picker has a row to offer.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.network.apicall.GetRecentMessageApiCall;
import com.welrolor.securedcomm.network.apicall.SendMessageApiCall;
import com.welrolor.securedcomm.utility.AesUtils;
import com.welrolor.securedcomm.utility.DialogRecordAudio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules of the chat: composer, record instead of send, a blocked pair, media size limit, burn menu. */
public class ChatRulesTest extends MessagingTestCase {
    /**
     * The toast text the app must show for both the video and the audio case. The test files are
     * 4,000,000 bytes, which is over 3 MB whether a megabyte is taken as 1,000,000 or 1,048,576
     * bytes.
     */
    private static final String TOO_LARGE = "The file is larger than 3 MB and cannot be sent.";

    @Test
    public void emptyTextStartsARecordingInsteadOfSending() {
        send(BOB, ALICE, "hi");
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Bob Unverified");
        waitForMessage(chat, "hi");
        // The composer is still empty here, so the send button must open the record dialog and
        // send no text.
        chat.findViewById(R.id.imgbtn_send).performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogRecordAudio);
        // Sending from the dialog before anything is recorded must only raise a toast and queue
        // nothing for Bob.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_send).performClick();
        assertEquals("Nothing has been recorded yet.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.takePushes(BOB).isEmpty());
    }

    @Test
    public void oneWayGroupAndBlockedContactGetNoComposer() {
        // The group is marked one-way in the store before any message is sent, so its chat opens
        // read-only.
        backend.getStore().groups.get(AGENCY).oneWay = true;
        send(BOB, AGENCY, "read only");
        send(BOB, ALICE, "hi");
        logInAlice();
        // The secured contacts fetch stores Bob as blocked.
        Contact bob = new Contact();
        bob.setPkAccount(BOB);
        bob.setName("Bob Unverified");
        bob.setIsBlocked("Y");
        // Bob goes straight into the local database as blocked, so the chat sees the block without
        // a fetch.
        DbController.getInstance().saveContacts(context, new ArrayList<>(Collections.singletonList(bob)), false);
        HomeActivity home = openRecents();

        MessageActivity group = openChat(home, "Welrolor Agency");
        assertEquals(View.GONE, group.findViewById(R.id.messageLayout).getVisibility());
        assertEquals(View.VISIBLE, group.findViewById(R.id.tvAlertText).getVisibility());

        MessageActivity chat = openChat(home, "Bob Unverified");
        // A blocked contact's menu offers Unblock, and the composer is swapped for the alert text.
        assertTrue(titles(openChatMenu(chat)).contains("Unblock"));
        assertEquals(View.GONE, chat.findViewById(R.id.messageLayout).getVisibility());
        assertEquals("User is blocked you can't send message, Unblock the user first",
                ((TextView) chat.findViewById(R.id.tvAlertText)).getText().toString());
    }

    @Test
    public void noMessageGoesEitherWayBetweenABlockedPair() {
        // Bob has blocked Alice, as iaBlockUnblockUser stores it.
        backend.getStore().addContact(BOB, ALICE).blocked = true;
        // Bob's row is the only one marked blocked, yet each direction is tried and each must be
        // refused.
        for (int[] pair : new int[][]{{ALICE, BOB}, {BOB, ALICE}}) {
            Message message = new Message();
            message.setSenderPkAccount(pair[0]);
            message.setReceiverPkAccount(pair[1]);
            // The text is encrypted with the receiver's account number, as text, as the key
            // argument.
            message.setMessageEncrypted(AesUtils.encrypt("hello", String.valueOf(pair[1])));
            message.setMediaURL("");
            SendMessageApiCall call = new SendMessageApiCall(message);
            // execute returns null even for a refused call, so the refusal is read only from the
            // result's code.
            assertNull(execute(call));
            assertEquals(2037, ((BaseModel) call.getResult()).getCode());
            assertTrue(backend.takePushes(pair[1]).isEmpty());
        }
        // Bob's own fetch of recent messages is also refused, this time with a different code.
        GetRecentMessageApiCall fetch = new GetRecentMessageApiCall(context, String.valueOf(BOB), "", "1");
        assertNull(execute(fetch));
        assertEquals(2041, ((BaseModel) fetch.getResult()).getCode());
    }

    @Test
    public void chatVideoOrAudioOverTheSizeLimitIsRefused() throws IOException {
        send(BOB, ALICE, "hi");
        logInAlice();
        MessageActivity chat = openChat(openRecents(), "Bob Unverified");
        File video = bigFile("clip.mp4");
        chat.findViewById(R.id.attachment_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_video).performClick();
        // Taps the second entry of the list dialog that opens, which starts a picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // Answers that picker with the oversized file's URI, as a gallery app would.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(TOO_LARGE, ShadowToast.getTextOfLatestToast());

        // Clears the first toast, so that the audio check can't pass on the video's message.
        ShadowToast.reset();
        // The path is set before the provider is registered, because the provider reads this
        // static field on each query.
        DeviceAudio.path = bigFile("talk.mp3").getPath();
        Robolectric.setupContentProvider(DeviceAudio.class, "media");
        chat.findViewById(R.id.attachment_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_audio).performClick();
        ListView audio = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view for position 0 is built from the adapter and handed to the item click, so
        // the tap lands on the single listed file.
        audio.performItemClick(audio.getAdapter().getView(0, null, audio), 0, 0);
        assertEquals(TOO_LARGE, ShadowToast.getTextOfLatestToast());
        assertTrue(backend.takePushes(BOB).isEmpty());
    }

    @Test
    public void burnIsHiddenForAgencyGroupsAndWhereDisableBurnSaysSo() {
        send(BOB, AGENCY, "news");
        send(BOB, ALICE, "hi");
        logInAlice();
        HomeActivity home = openRecents();
        // Agency groups show neither Burn nor View profile.
        List<String> groupMenu = titles(openChatMenu(openChat(home, "Welrolor Agency")));
        assertFalse(groupMenu.contains("Burn messages"));
        assertFalse(groupMenu.contains("View profile"));

        // The server turns Burn off: its next messages answer carries disableBurn 1.
        backend.getStore().disableBurn = 1;
        // A new message makes the server send a messages answer, which carries the flag set just
        // above.
        send(BOB, ALICE, "burn is off");
        MessageActivity chat = openChat(home, "Bob Unverified");
        // Waiting for that message ensures the flag has arrived before the menu is read.
        waitForMessage(chat, "burn is off");
        List<String> chatMenu = titles(openChatMenu(chat));
        assertTrue(chatMenu.contains("View profile"));
        assertFalse(chatMenu.contains("Burn messages"));
    }

    /**
     * Makes a cache file of 4,000,000 bytes by setting its length. No bytes are written, because
     * only the size is checked.
     */
    private File bigFile(String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(4_000_000);
        }
        return file;
    }

    /** The device's media store, listing one audio file. */
    public static class DeviceAudio extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, so the test can't hand it a
         * value through a constructor.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever projection the caller asks for. Its one row fills the
            // first two columns in order, a title and then the path, so the caller must ask for
            // exactly two columns in that order, or MatrixCursor rejects the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Long talk", path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
