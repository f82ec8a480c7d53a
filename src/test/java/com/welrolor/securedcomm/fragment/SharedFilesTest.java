/*
 * Robolectric tests of sharing from the vault and of Shared With Me, run against the test backend.
 * Alice (account 101) owns the seeded files and shares them with Bob (102), either through the
 * share screen or by calling ShareFilesApiCall directly. Bob then logs in and finds them by
 * browsing, from a push notification or from a chat message. The checks cover the store's share
 * records, the pushes queued for each recipient, the lists Bob sees and the decrypted bytes.
 */
package com.welrolor.securedcomm.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.activity.FileForwardActivity;
import com.welrolor.securedcomm.activity.HomeActivity;
import com.welrolor.securedcomm.activity.MessageActivity;
import com.welrolor.securedcomm.activity.ShareActivity;
import com.welrolor.securedcomm.adapter.FileAdapter;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.fcm.MyFirebaseMessagingService;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.FileModel;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.network.apicall.ShareFilesApiCall;
import com.welrolor.securedcomm.utility.FileEncryptAndDecrypt;
import com.welrolor.securedcomm.utility.ImageShowDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Store;

public class SharedFilesTest extends VaultTestCase {

    /**
     * Alice shares one photo, with a message, to contact Bob and to the agency group. The group
     * share reaches Carol, a user added straight to the store, and Bob is later told he may not
     * download the photo.
     */
    @Test
    public void sharesWithContactsAndGroupsWhoThenFindTheFile() {
        // Carol is created before login and joins group 100, which is how the group share reaches
        // her.
        Store.User carol = user("carol@example.com", "Carol");
        logIn("alice@example.com", "Alice#2026");
        Store.VaultFile harbour = stored(101, 0, "harbour.jpg", PHOTO);
        // Bob and the group are saved to the local database so the share screen's pickers can list
        // them.
        DbController.getInstance().saveContacts(context, new ArrayList<>(Arrays.asList(contact(102, "Bob"))), false);
        DbController.getInstance().saveGroup(context, new ArrayList<>(Arrays.asList(
                new Gson().fromJson("{groupPkAccount:100,name:'Welrolor Agency',isAgencyGroup:'Y'}", Group.class))));
        MyFilesFragment myFiles = openFiles();

        select(myFiles, "harbour.jpg");
        view(myFiles, R.id.share_file).performClick();
        ShareActivity share = followStartedActivity();
        // Each picker opens from its own button, takes one ticked row and returns to the share
        // screen.
        pickRecipient(share, R.id.tv_secured, "Bob", 115);
        pickRecipient(share, R.id.tv_groups, "Welrolor Agency", 116);
        // One tap on the download box leaves download at "N" in each stored share, which is why
        // Bob is later refused.
        share.findViewById(R.id.cb_download).performClick();
        ((EditText) share.findViewById(R.id.et_message)).setText("From the trip");
        share.findViewById(R.id.btn_share).performClick();

        idleUntil(share::isFinishing);
        // The two users are Bob directly and Carol through the group.
        assertEquals("Shared with 2 users", ShadowToast.getTextOfLatestToast());
        assertEquals(117, shadowOf(share).getResultCode());
        // For each recipient, the store holds a share of harbour with the chosen options, and the
        // first queued push has type "5" and the file's id.
        for (int recipient : new int[]{102, carol.pkAccount}) {
            Store.Share stored = backend.getStore().shares.stream().filter(s -> s.recipient == recipient).findFirst().get();
            assertEquals(harbour.id, stored.file);
            assertEquals("N", stored.download);
            assertEquals("From the trip", stored.message);
            List<Map<String, String>> pushes = backend.takePushes(recipient);
            assertEquals("5", pushes.get(0).get("pushType"));
            assertEquals(String.valueOf(harbour.id), pushes.get(0).get("fileId"));
        }

        // Bob's e-mail is verified before he logs in.
        backend.verifyEmail("bob@example.com");
        logIn("bob@example.com", "Bob#2026");
        SharedWithMeFragment shared = openSharedWithMe();
        // Shared With Me lists sharers first; opening Alice Seed shows what she shared.
        open(shared, "Alice Seed");
        open(shared, "harbour.jpg");
        assertEquals("You do not have permission to download this file",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void browsesSharedWithMe() {
        Store.VaultFile trip = stored(101, 0, "Trip", null);
        stored(101, trip.id, "day1.jpg", PHOTO);
        Store.VaultFile map = stored(101, 0, "map.pdf", PHOTO);
        shareWithBob(new ArrayList<>(), map, trip);
        // The inner call creates Mine, and note.txt is stored inside it.
        stored(102, stored(102, 0, "Mine", null).id, "note.txt", PHOTO);
        backend.verifyEmail("bob@example.com");
        logIn("bob@example.com", "Bob#2026");
        MyFilesFragment myFiles = openFiles();
        // My Files is left inside Mine, and the end of the test checks it is still there.
        open(myFiles, "Mine");
        idleUntil(() -> names(myFiles).equals(Arrays.asList("Files", "note.txt")));

        ((TabLayout) fileFragment().getView().findViewById(R.id.tablayout_favourites)).getTabAt(1).select();
        SharedWithMeFragment shared = filesTab(SharedWithMeFragment.class);
        idleUntil(() -> names(shared).equals(Arrays.asList("Alice Seed")));
        open(shared, "Alice Seed");
        // Inside a sharer, shared folders come first, then the label row, then files.
        idleUntil(() -> names(shared).equals(Arrays.asList("Trip", "Files", "map.pdf")));
        open(shared, "Trip");
        idleUntil(() -> names(shared).equals(Arrays.asList("Files", "day1.jpg")));
        assertEquals("Shared With Me > Alice Seed > Trip", header(shared));
        // Each back press goes up one level: first from Trip to Alice Seed, then to the list of
        // sharers.
        home.onBackPressed();
        idleUntil(() -> names(shared).equals(Arrays.asList("Trip", "Files", "map.pdf")));
        home.onBackPressed();
        idleUntil(() -> names(shared).equals(Arrays.asList("Alice Seed")));
        ((TabLayout) fileFragment().getView().findViewById(R.id.tablayout_favourites)).getTabAt(0).select();
        ((TextView) home.findViewById(R.id.search_view)).setText("note");
        home.findViewById(R.id.btn_done).performClick();
        assertEquals("MyFiles > Mine", header(myFiles));
        idleUntil(() -> names(myFiles).equals(Arrays.asList("Files", "note.txt")));
    }

    @Test
    public void aFileSharedPushOpensThatFileOnAPhoneWithNoFilesSaved() throws Exception {
        Store.VaultFile photo = stored(101, 0, "photo.jpg", PHOTO);
        backend.verifyEmail("bob@example.com");
        // Bob logs in before the share, so the share's push is already queued when the service
        // receives it.
        logIn("bob@example.com", "Bob#2026");
        shareWithBob(new ArrayList<>(), photo);
        Map<String, String> push = backend.takePushes(102).get(0);
        // The backend's push data map is fed to onMessageReceived as a RemoteMessage.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(push).build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // Home is built from the last of the intents the notification's pending intent holds.
        Intent[] tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntents();
        home = Robolectric.buildActivity(HomeActivity.class, tap[tap.length - 1]).setup().get();
        SharedWithMeFragment opened = filesTab(SharedWithMeFragment.class);
        idleUntil(() -> !names(opened).isEmpty() && names(opened).get(0).equals("photo.jpg"));
        // The adapter's static selection map holds the shared entry, whose linked file id is
        // Alice's photo.
        assertEquals(photo.id, FileAdapter.hashMapSelectedShared.values().iterator().next().getLinkedFileId());
        assertEquals("Shared With Me > Alice Seed", header(opened));
        // Download acts on that selection without any tap on the row.
        view(opened, R.id.download_file).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ImageShowDialog);
        assertArrayEquals(PHOTO, Files.readAllBytes(new File(FileEncryptAndDecrypt.getDecryptedPath()).toPath()));
    }

    @Test
    public void aFileSharedInAChatOrAGroupChatOpensFromItsViewButton() throws Exception {
        Store.VaultFile photo = stored(101, 0, "photo.jpg", PHOTO);
        Contact agency = contact(100, "Welrolor Agency");
        // The agency contact is flagged as a group before it is passed in the share call's group
        // list.
        agency.setIsGroup(1);
        shareWithBob(new ArrayList<>(Arrays.asList(agency)), photo);
        backend.verifyEmail("bob@example.com");
        logIn("bob@example.com", "Bob#2026");
        // Each chat fetches the share's notice that the backend left in its messages.
        for (Contact conversation : Arrays.asList(contact(101, "Alice Seed"), agency)) {
            Bundle extras = new Bundle();
            // The chat partner goes in as the parcelable extra MessageActivity reads.
            extras.putParcelable(MessageActivity.EXTRA_USER_DATA, conversation);
            ActivityController<MessageActivity> chat = Robolectric.buildActivity(MessageActivity.class,
                    MessageActivity.getStartIntent(context, extras)).setup();
            RecyclerView messages = chat.get().findViewById(R.id.rv_message_list);
            idleUntil(() -> row(messages, R.id.txt_chat_text, "Alice Seed has shared a file") != null);
            // Tapping View starts Home, which followStartedController then builds.
            row(messages, R.id.txt_chat_text, "Alice Seed has shared a file").findViewById(R.id.btn_view).performClick();

            ActivityController<HomeActivity> opened = followStartedController();
            home = opened.get();
            SharedWithMeFragment shared = filesTab(SharedWithMeFragment.class);
            idleUntil(() -> !names(shared).isEmpty() && names(shared).get(0).equals("photo.jpg"));
            // Both activities are torn down before the next round, so the second chat starts with
            // fresh screens.
            opened.pause().stop().destroy();
            chat.pause().stop().destroy();
        }
    }

    /** Alice shares the items with Bob and the groups, download allowed, through the app's share call. */
    private void shareWithBob(ArrayList<Contact> groups, Store.VaultFile... files) {
        // Each item becomes a FileModel carrying only its id and a folder flag of 1 or 0.
        ArrayList<FileModel> models = new ArrayList<>();
        for (Store.VaultFile file : files) {
            FileModel model = new FileModel();
            model.setFileId(file.id);
            model.setFolder(file.folder ? 1 : 0);
            models.add(model);
        }
        // Bob is the only contact, and groups are passed as given. The eighth argument is a time
        // in seconds, one day (86400) after now. The test requires execute to return null.
        assertNull(execute(new ShareFilesApiCall("101", models, new ArrayList<>(Arrays.asList(contact(102, "Bob"))),
                groups, "Y", "N", "", String.valueOf(System.currentTimeMillis() / 1000 + 86400), "Alice Seed")));
    }

    /** Opens Files and taps the system folder Shared of My Files, which shows Shared With Me. */
    private SharedWithMeFragment openSharedWithMe() {
        // Shared is the system folder at the root of My Files; the wait ends once Alice's row is
        // listed.
        MyFilesFragment myFiles = openFiles();
        open(myFiles, "Shared");
        SharedWithMeFragment shared = filesTab(SharedWithMeFragment.class);
        idleUntil(() -> row(shared, "Alice Seed") != null);
        return shared;
    }

    /** Secured or Groups, one recipient ticked, done: the share screen gets the picker's result. */
    private void pickRecipient(ShareActivity share, int list, String name, int resultCode) {
        // The list id chooses the Secured or Groups button, which starts the FileForwardActivity
        // picker.
        share.findViewById(list).performClick();
        FileForwardActivity picker = followStartedActivity();
        RecyclerView rows = picker.findViewById(R.id.rv_forward);
        idleUntil(() -> row(rows, R.id.title, name) != null);
        row(rows, R.id.title, name).performClick();
        picker.findViewById(R.id.btn_done_share).performClick();
        assertTrue(picker.isFinishing());
        // The share screen gets the picker's result code by hand, for the intent it started, with
        // no data.
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, shadowOf(picker).getResultCode(), null);
    }

    private Store.User user(String email, String name) {
        Store store = backend.getStore();
        // Locked on the store, as stored and storedFile are.
        synchronized (store) {
            Store.User user = new Store.User();
            // Carol's account id comes from the same nextId counter that numbers vault entries.
            user.pkAccount = store.nextId();
            user.email = email;
            user.name = name;
            user.password = "";
            user.verified = true;
            user.homeGroup = 100;
            store.users.put(user.pkAccount, user);
            // Adding her to group 100's members is what lets the group share reach her.
            store.groups.get(100).members.add(user.pkAccount);
            return user;
        }
    }

    private static Contact contact(int pkAccount, String name) {
        // Only the account id and name are set on the contact.
        Contact contact = new Contact();
        contact.setPkAccount(pkAccount);
        contact.setName(name);
        return contact;
    }
}
