/*
 * Robolectric tests drive the group screens (Groups tab, group chat, participants, group profile
 * and media) against the test backend inherited from AppTestCase. Groups are seeded through the
 * app's own API calls and copied into the local database with syncGroups, and each chat is opened
 * with a contact flagged as a group. Each test then clicks through the UI and follows the
 * activities it starts. Because loading and server replies are asynchronous, checks wait with
 * idleUntil rather than asserting at once. The titles helpers read only the rows a RecyclerView
 * has laid out, after forcing a fixed-size layout.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.fcm.MyFirebaseMessagingService;
import com.welrolor.securedcomm.fragment.GroupsFragment;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.Group;
import com.welrolor.securedcomm.model.Message;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.model.ServerResponseList;
import com.welrolor.securedcomm.model.ValueTypeModel;
import com.welrolor.securedcomm.network.apicall.CreatePrivateGroupApiCall;
import com.welrolor.securedcomm.network.apicall.GetGroupApiCall;
import com.welrolor.securedcomm.network.apicall.LeaveGroupApiCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The group jobs from the Groups tab, chat, participants and group profile screens. */
public class GroupsTest extends AppTestCase {

    /**
     * Covers loading, case-insensitive search, the empty state and pull-to-refresh on the Groups
     * tab, and a failed request that arrives after the screen is gone.
     */
    @Test
    public void groupsTabListsSearchesAndRefreshes() throws Exception {
        loginAlice();
        // Alice (101) creates Project X with Bob (102). The agency group is expected to be in her
        // list already, below the new group.
        createGroup(101, "Project X", 102);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecyclerView list = groupsTab(home).getView().findViewById(R.id.recycler_recent);
        // The list fills only after the group request returns, so the test waits instead of
        // asserting at once.
        idleUntil(() -> titles(list).equals(Arrays.asList("Project X", "Welrolor Agency")));

        // menu_first opens the search field, and btn_done applies the filter.
        shadowOf(home).clickMenuItem(R.id.menu_first);
        ((TextView) home.findViewById(R.id.search_view)).setText("agen");
        home.findViewById(R.id.btn_done).performClick();
        // "agen" matches "Welrolor Agency" despite the capital A, which shows the filter ignores
        // case, and it drops "Project X".
        idleUntil(() -> titles(list).equals(Arrays.asList("Welrolor Agency")));
        ((TextView) home.findViewById(R.id.search_view)).setText("zzz");
        home.findViewById(R.id.btn_done).performClick();
        // With "zzz" no row matches, so the list is empty and the no-data view below must be
        // shown.
        idleUntil(() -> titles(list).isEmpty());
        assertEquals(View.VISIBLE, groupsTab(home).getView().findViewById(R.id.tv_no_data_found).getVisibility());

        // Bob creates a second group that includes Alice. The refresh must fetch it, and the
        // expected order puts this later-created group first.
        createGroup(102, "Book club", 101);
        pullToRefresh(groupsTab(home).getView().findViewById(R.id.swipeContainer));
        idleUntil(() -> titles(list).equals(Arrays.asList("Book club", "Project X", "Welrolor Agency")));

        // The screen is left while a group request waits; the request then fails.
        GroupsFragment groups = groupsTab(home);
        // asked is released once the server has received the request. left holds the reply back
        // until the activity is destroyed, so the failure arrives on a dead screen.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch left = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            asked.countDown();
            try {
                left.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread still sees the interruption.
                Thread.currentThread().interrupt();
            }
            // Status 500 with length -1 sends an error with no body, so the request fails.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // Every later request goes to the failing server, because the base URL is read from
            // preferences.
            UserPreference.getInstance(context).setStringField(UserPreference.FIELD_BASE_URL,
                    "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
            // The refresh broadcast starts a new group request from the fragment without any UI
            // action.
            context.sendBroadcast(new Intent("ACTION_REFRESH_GROUP_LIST"));
            idleUntil(() -> asked.getCount() == 0);
            // The activity is torn down while the server is still holding the reply.
            controller.pause().stop().destroy();
            // Only now is the 500 released, so the error callback runs after destroy.
            left.countDown();
            // The fragment's isApiRunning flag, read by reflection, must fall back to false after
            // the late failure. A stuck true here means the failure path did not finish.
            idleUntil(() -> !(Boolean) ReflectionHelpers.getField(groups, "isApiRunning"));
        } finally {
            // stop(0) shuts the server down right away, even if an assertion above failed.
            failing.stop(0);
        }
    }

    /**
     * The private-group switch is turned off on both the server store and the local preference.
     */
    @Test
    public void privateGroupsAreHiddenAndCannotBeCreatedWhenDisabled() {
        loginAlice();
        createGroup(101, "Project X", 102);
        backend.getStore().disablePrivateGroup = 1;
        UserPreference.getInstance(context).setIntField(UserPreference.FIELD_DISABLE_PRIVATE_GROUP, 1);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = groupsTab(home).getView().findViewById(R.id.recycler_recent);
        // Both groups are still stored locally (2), yet only the agency group is listed. Private
        // groups are therefore hidden when listed, not left unsaved.
        idleUntil(() -> DbController.getInstance().getAllGroups(context, "", "N").size() == 2);
        idleUntil(() -> titles(list).equals(Arrays.asList("Welrolor Agency")));

        shadowOf(home).clickMenuItem(R.id.menu_second);
        // menu_second opens the create dialog, which offers one choice here. When private groups
        // are on, the private choice sits at position 1.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void createdPrivateGroupIsSeenByEveryMember() {
        loginAlice();
        saveContact(102, "Bob Unverified");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = groupsTab(home).getView().findViewById(R.id.recycler_recent);
        // Bob is saved as a local contact so the create screen has someone to list.
        idleUntil(() -> titles(list).equals(Arrays.asList("Welrolor Agency")));

        shadowOf(home).clickMenuItem(R.id.menu_second);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 picks the private-group choice, and OK then starts CreatePrivateGroup.
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // followStartedActivity comes from AppTestCase and stands up the activity the last click
        // started.
        CreatePrivateGroup create = followStartedActivity();
        RecyclerView contacts = create.findViewById(R.id.recycler_all_users_list);
        idleUntil(() -> titles(contacts, R.id.textTitle).equals(Arrays.asList("Bob Unverified")));
        // Ticking the row's checkbox selects Bob. btn_save then asks for the group name in a
        // dialog.
        contacts.getChildAt(0).findViewById(R.id.checkbox).performClick();
        create.findViewById(R.id.btn_save).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.et_input)).setText("Weekend");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The create screen finishes only after the server call has returned.
        idleUntil(create::isFinishing);
        idleUntil(() -> titles(list).equals(Arrays.asList("Weekend", "Welrolor Agency")));
        // The server's list for Bob (102) confirms he was added, not just the creator.
        assertTrue(groupNames(102).contains("Weekend"));
    }

    @Test
    public void adminSeesParticipantsAndAddsAMember() {
        loginAlice();
        // Without members the group holds only Alice, so the participant list starts with her
        // alone.
        int team = createGroup(101, "Team");
        // The group must be in the local database for the chat and participant screens to find it.
        syncGroups(101);
        saveContact(102, "Bob Unverified");
        MessageActivity chat = openChat(team);
        // Tapping the toolbar's middle area opens the participant list.
        chat.findViewById(R.id.toolbar_mid_view).performClick();
        ParticipantActivity participants = followStartedActivity();
        RecyclerView members = participants.findViewById(R.id.recycler_all_users_list);
        idleUntil(() -> titles(members, R.id.textTitle).equals(Arrays.asList("Alice Seed")));
        View addMember = participants.findViewById(R.id.toolbar_add_member);
        // The add-member icon appears only once the screen has worked out that Alice is admin, so
        // the test waits for it.
        idleUntil(() -> addMember.getVisibility() == View.VISIBLE);

        addMember.performClick();
        CreatePrivateGroup add = followStartedActivity();
        // The create screen is reused here, with an "Add Participants" title.
        assertEquals("Add Participants", ((TextView) add.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView contacts = add.findViewById(R.id.recycler_all_users_list);
        idleUntil(() -> titles(contacts, R.id.textTitle).equals(Arrays.asList("Bob Unverified")));
        // Here the whole row is clicked rather than its checkbox, which must select the contact
        // too.
        contacts.getChildAt(0).performClick();
        add.findViewById(R.id.btn_save).performClick();
        idleUntil(add::isFinishing);
        // Bob now sees Team in his server list, so the add reached the backend.
        assertTrue(groupNames(102).contains("Team"));
    }

    @Test
    public void memberWhoIsNotAdminGetsNoAddMemberIcon() {
        // Alice creates the group before Bob logs in, so Alice is admin and Bob a plain member.
        int team = createGroup(101, "Team", 102);
        loginBob();
        syncGroups(102);
        openChat(team).findViewById(R.id.toolbar_mid_view).performClick();
        ParticipantActivity participants = followStartedActivity();
        RecyclerView members = participants.findViewById(R.id.recycler_all_users_list);
        idleUntil(() -> titles(members, R.id.textTitle).equals(Arrays.asList("Alice Seed", "Bob Unverified")));
        assertEquals(View.GONE, participants.findViewById(R.id.toolbar_add_member).getVisibility());
        // Row 0 (Alice) carries the admin label, and row 1 (Bob) must not.
        assertEquals(View.VISIBLE, members.getChildAt(0).findViewById(R.id.textGroupAdmin).getVisibility());
        assertEquals(View.GONE, members.getChildAt(1).findViewById(R.id.textGroupAdmin).getVisibility());
    }

    @Test
    public void groupProfileShowsTheGroupAndItsAdmin() {
        loginAlice();
        int team = createGroup(101, "Team", 102);
        syncGroups(101);
        MessageActivity chat = openChat(team);
        // menu_view_profile opens GroupProfileActivity for the group.
        shadowOf(chat).clickMenuItem(R.id.menu_view_profile);
        GroupProfileActivity profile = followStartedActivity();
        assertEquals("Team", ((TextView) profile.findViewById(R.id.edt_group_name)).getText().toString());
        TextView admin = profile.findViewById(R.id.edit_name);
        // The admin's name is filled in after the profile finishes loading, so the test waits for
        // it.
        idleUntil(() -> admin.getText().toString().equals("Alice Seed"));
        // Both edit icons are shown because the viewer, Alice, is admin of a private group.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.img_edit_name).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.img_edit_user_pic).getVisibility());
    }

    @Test
    public void adminRenamesTheGroupAndSetsAndRemovesItsPhoto() throws Exception {
        // Storage permission is granted up front so the photo flow does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        loginAlice();
        int team = createGroup(101, "Team", 102);
        syncGroups(101);
        MessageActivity chat = openChat(team);
        shadowOf(chat).clickMenuItem(R.id.menu_view_profile);
        GroupProfileActivity profile = followStartedActivity();
        // Editing starts only after the profile's progress dialog is gone, once the load has
        // finished.
        idleUntil(() -> !profile.progressDialog.isShowing());

        profile.findViewById(R.id.img_edit_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.et_input)).setText("Team B");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast marks the rename reply. The toolbar, the server store and Bob's server list
        // must all show "Team B".
        idleUntil(() -> ShadowToast.showedToast("Name updated successfully"));
        assertEquals("Team B", ((TextView) profile.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Team B", backend.getStore().groups.get(team).name);
        assertTrue(groupNames(102).contains("Team B"));

        profile.findViewById(R.id.img_edit_user_pic).performClick();
        // The second photo choice starts an activity for a result, and its intent is captured to
        // answer it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        File photo = new File(context.getCacheDir(), "team.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8x8 JPEG written to the cache dir serves as the picked image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked file's Uri is returned as if the chosen app had answered with RESULT_OK.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idleUntil(() -> ShadowToast.showedToast("Photo uploaded successfully"));
        // The server keeps an image URL that ends in the uploaded file's name.
        assertTrue(backend.getStore().groups.get(team).imageURL.endsWith("/team.jpg"));

        // The chat takes the new name and photo from the profile's result.
        shadowOf(chat).receiveResult(profile.getIntent(), Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        assertEquals("Team B", ((TextView) chat.findViewById(R.id.toolbar_title)).getText().toString());
        // Besides the toolbar, the local group row is renamed as well.
        assertTrue(DbController.getInstance().getAllGroups(context, "", "N").stream().anyMatch(g -> g.getName().equals("Team B")));

        // The remove choice is offered once the profile is reloaded with the photo.
        pullToRefresh(profile.findViewById(R.id.swipeContainer));
        idleUntil(() -> !profile.progressDialog.isShowing());
        profile.findViewById(R.id.img_user_pic).performClick();
        android.app.AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // With a photo set, the picture offers three choices instead of two. Index 2 removes the
        // photo.
        assertEquals(3, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(2);
        idleUntil(() -> ShadowToast.showedToast("Profile photo removed"));
        // Removing the photo leaves an empty image URL on the server.
        assertEquals("", backend.getStore().groups.get(team).imageURL);
    }

    @Test
    public void agencyGroupProfileCannotBeEdited() {
        loginAlice();
        syncGroups(101);
        // Group 100 is the agency group that each test user already belongs to.
        MessageActivity chat = openChat(100);
        chat.findViewById(R.id.toolbar_mid_view).performClick();
        GroupProfileActivity profile = followStartedActivity();
        assertEquals(View.GONE, profile.findViewById(R.id.img_edit_name).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.img_edit_user_pic).getVisibility());
        // Besides the edit icons, the media entry is hidden for the agency group.
        assertEquals(View.GONE, profile.findViewById(R.id.media_layout).getVisibility());
    }

    @Test
    public void leavingFromTheChatMenuDropsItsMessagesAndClosesTheChat() {
        loginAlice();
        int team = createGroup(101, "Team", 102);
        syncGroups(101);
        // The stored message lets the test check that leaving the group deletes it.
        saveGroupMessage(team, "m1", 0, null);
        MessageActivity chat = openChat(team);
        shadowOf(chat).clickMenuItem(R.id.menu_leave_group);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(chat::isFinishing);
        // The chat's group messages are removed locally, and so is the group row.
        assertTrue(DbController.getInstance().getAllChatMessage(chat, team, true).isEmpty());
        assertTrue(DbController.getInstance().getAllGroups(context, "", "N").stream().noneMatch(g -> g.getPkAccount() == team));
        // The home group falls back to 100, the agency group, once Team is gone.
        assertEquals(100, UserPreference.getInstance(context).getHomeGroupPkAccount());
        // The server no longer lists Team for Alice.
        assertFalse(groupNames(101).contains("Team"));
    }

    @Test
    public void leavingFromTheGroupProfileClosesItAndTheChat() {
        loginAlice();
        int team = createGroup(101, "Team", 102);
        syncGroups(101);
        MessageActivity chat = openChat(team);
        shadowOf(chat).clickMenuItem(R.id.menu_view_profile);
        GroupProfileActivity profile = followStartedActivity();
        profile.findViewById(R.id.btn_leave_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(profile::isFinishing);
        // The chat has already closed by the time the profile finishes, so leaving from the
        // profile closes both.
        assertTrue(chat.isFinishing());
        // Only Bob remains in the server-side member list.
        assertEquals(Arrays.asList("Bob Unverified"), memberNames(team));
    }

    @Test
    public void leavingTheOnlyAgencyGroupIsRefusedAndTheChatStays() {
        loginAlice();
        syncGroups(101);
        saveGroupMessage(100, "m1", 0, null);
        MessageActivity chat = openChat(100);
        shadowOf(chat).clickMenuItem(R.id.menu_leave_group);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The refusal comes as a toast, and the chat and its message must survive.
        idleUntil(() -> "You cannot leave your only agency group".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(chat.isFinishing());
        assertEquals(1, DbController.getInstance().getAllChatMessage(chat, 100, true).size());
    }

    @Test
    public void deletedGroupIsWipedForItsMembersAndTheirOpenChatCloses() {
        // Alice creates the group, and the test then acts as Bob, the member who receives the
        // push.
        int team = createGroup(101, "Team", 102);
        loginBob();
        syncGroups(102);
        saveGroupMessage(team, "m1", 0, null);
        MessageActivity chat = openChat(team);
        // Alice (101) runs LeaveGroupApiCall with the last flag true, which this test expects to
        // remove the group for everyone.
        assertNull(execute(new LeaveGroupApiCall("101", String.valueOf(team), true)));

        // The first push queued for Bob has pushType "2", and it is handed to the FCM service as a
        // received message.
        List<Map<String, String>> pushes = backend.takePushes(102);
        assertEquals("2", pushes.get(0).get("pushType"));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(pushes.get(0)).build());
        // Handling the push closes Bob's open chat, clears its messages and leaves the group off
        // his server list.
        idleUntil(chat::isFinishing);
        assertTrue(DbController.getInstance().getAllChatMessage(chat, team, true).isEmpty());
        assertFalse(groupNames(102).contains("Team"));
    }

    @Test
    public void groupMediaOpensFromTheProfile() {
        loginAlice();
        int team = createGroup(101, "Team", 102);
        syncGroups(101);
        // One message has media type 1 and a local path, and one is plain text (type 0). Only the
        // first should reach the media grid.
        saveGroupMessage(team, "m1", 1, "/sdcard/DCIM/one.jpg");
        saveGroupMessage(team, "m2", 0, null);
        MessageActivity chat = openChat(team);
        shadowOf(chat).clickMenuItem(R.id.menu_view_profile);
        GroupProfileActivity profile = followStartedActivity();
        profile.findViewById(R.id.media_layout).performClick();
        MediaActivity media = followStartedActivity();
        RecyclerView grid = media.findViewById(R.id.rv_mediaView);
        // The grid counts 1 item, so text messages are left out.
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void chatWithoutMediaSaysSo() {
        loginAlice();
        Bundle bundle = new Bundle();
        // MediaActivity reads the contact under "contactdata". The agency group has no stored
        // media, which triggers the no-media toast.
        bundle.putParcelable("contactdata", groupContact(100));
        Robolectric.buildActivity(MediaActivity.class, MediaActivity.getStartIntent(context, bundle)).setup();
        idleUntil(() -> context.getString(R.string.alert_no_media).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void groupParticipantsScreenListsItsRows() {
        GroupParticipantsActivity screen = Robolectric.buildActivity(GroupParticipantsActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recycler_participants);
        // The screen is built without an intent and still shows nine rows, the first marked as
        // admin.
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.txt_group_admin).getVisibility());
    }

    // ---- helpers ----

    private void loginAlice() {
        logIn("alice@example.com", "Alice#2026");
    }

    private void loginBob() {
        // Bob's email is marked verified on the backend before he logs in.
        backend.verifyEmail("bob@example.com");
        logIn("bob@example.com", "Bob#2026");
    }

    /** Creates a private group of the admin and members through the app's call; returns its pk. */
    private int createGroup(int admin, String name, int... members) {
        ArrayList<ValueTypeModel> pks = new ArrayList<>();
        for (int member : members) {
            ValueTypeModel value = new ValueTypeModel();
            // Each member pk is wrapped in a value typed "pkAccount", the form the create call
            // takes.
            value.setType("pkAccount");
            value.setValue(String.valueOf(member));
            pks.add(value);
        }
        // The admin's pk and the group name go in as strings next to the call's fixed arguments.
        CreatePrivateGroupApiCall call = new CreatePrivateGroupApiCall("0", name, "0", String.valueOf(admin), pks, "1");
        // The test treats a null from execute as the call having succeeded.
        assertNull(execute(call));
        // The reply's data is a Contact whose pkAccount is the new group's pk, used by the tests
        // as the group id.
        return ((Contact) ((ServerResponse) call.getResult()).getData()).getPkAccount();
    }

    /** The user's groups as the server lists them. */
    private List<Group> groups(int pkAccount) {
        GetGroupApiCall call = new GetGroupApiCall(String.valueOf(pkAccount));
        assertNull(execute(call));
        // The unchecked cast relies on GetGroupApiCall answering with a list of Group.
        return ((ServerResponseList<Group>) call.getResult()).getData();
    }

    private List<String> groupNames(int pkAccount) {
        List<String> names = new ArrayList<>();
        for (Group group : groups(pkAccount)) {
            names.add(group.getName());
        }
        return names;
    }

    private List<String> memberNames(int groupPk) {
        List<String> names = new ArrayList<>();
        // Members are read straight from the backend store, by pk, in the store's order.
        for (int pk : backend.getStore().groups.get(groupPk).members) {
            names.add(backend.getStore().users.get(pk).name);
        }
        return names;
    }

    /** Saves the server's group list locally, as GroupsFragment does. */
    private void syncGroups(int pkAccount) {
        // The server list is copied into a fresh ArrayList before being handed to saveGroup.
        DbController.getInstance().saveGroup(context, new ArrayList<>(groups(pkAccount)));
    }

    /** Saves a contact as the contacts screen does. */
    private void saveContact(int pkAccount, String name) {
        Contact contact = new Contact();
        contact.setPkAccount(pkAccount);
        contact.setName(name);
        DbController.getInstance().saveContacts(context, new ArrayList<>(Arrays.asList(contact)), false);
    }

    private void saveGroupMessage(int groupPk, String id, int mediaType, String localPath) {
        Message message = new Message();
        message.setMessageId(id);
        // Bob (102) is always the sender. The group pk is the receiver, which ties the message to
        // that group's chat.
        message.setSenderPkAccount(102);
        message.setReceiverPkAccount(groupPk);
        message.setMessage("");
        message.setMediaType(mediaType);
        // The remote URL is empty and the local path may be null, as it is for text messages.
        message.setMediaURL("");
        message.setMediaUrlLocal(localPath);
        message.setIsGroupMessage(true);
        DbController.getInstance().updateMessage(context, message, false);
    }

    private static Contact groupContact(int groupPk) {
        Contact contact = new Contact();
        contact.setPkAccount(groupPk);
        // Setting isGroup to 1 makes the chat and media screens treat the pk as a group, not a
        // person.
        contact.setIsGroup(1);
        return contact;
    }

    private MessageActivity openChat(int groupPk) {
        Bundle bundle = new Bundle();
        // MessageActivity reads the group contact from its bundle under EXTRA_USER_DATA.
        bundle.putParcelable(MessageActivity.EXTRA_USER_DATA, groupContact(groupPk));
        return Robolectric.buildActivity(MessageActivity.class, MessageActivity.getStartIntent(context, bundle)).setup().get();
    }

    /** Selects the Groups tab and returns its fragment once it has a view. */
    static GroupsFragment groupsTab(HomeActivity home) {
        ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabAt(1).select();
        // A one-slot array lets the lambda hand the fragment back, since it cannot assign a local
        // variable.
        final GroupsFragment[] tab = new GroupsFragment[1];
        idleUntil(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once it has a view, because selecting the tab builds that
                // view later.
                if (fragment instanceof GroupsFragment && fragment.getView() != null) {
                    tab[0] = (GroupsFragment) fragment;
                }
            }
            return tab[0] != null;
        });
        return tab[0];
    }

    /** Runs the listener a pull on the list would run. */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // mListener is a private SwipeRefreshLayout field, read by reflection so the app's refresh
        // runs without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static List<String> titles(RecyclerView list) {
        // Without an id, the row's R.id.title text is read.
        return titles(list, R.id.title);
    }

    /** The texts of the given view in the rows the list shows. */
    private static List<String> titles(RecyclerView list, int id) {
        // Measuring and laying out at 480x2000 makes the RecyclerView bind its rows. Only rows
        // that fit in that height are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row missing the given view would throw here, so the id must exist in every row's
            // layout.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
