/*
 * Exercises the Contacts tab and the connect-request flow against the backend replacement. Tests
 * shape the server state by editing the shared Store directly, then log in and drive HomeActivity,
 * its pager pages (Favourites, Secured, Unsecured), popups, dialogs and the search screens. They
 * check toasts, started intents and the Store's contact rows and push queue. Helpers reach into
 * the pager's page fragments and read whichever of the grid or the list is visible, and most
 * checks poll with idleUntil because server answers arrive asynchronously. Two-device flows run
 * both phones in one process, so Bob's screens are torn down before acting as Alice. AddressBook
 * serves a fake phone address book through ContactsContract's authority for the Unsecured page.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.database.UserPreference;
import com.welrolor.securedcomm.fcm.MyFirebaseMessagingService;
import com.welrolor.securedcomm.fragment.ProfileFragment;
import com.welrolor.securedcomm.model.BaseModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.MessageList;
import com.welrolor.securedcomm.network.apicall.SendContactRequestApiCall;
import com.welrolor.securedcomm.service.AddContactIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Store;

/**
 * The contact jobs from the Contacts tab, against the backend replacement. Seeded:
 * alice 101, bob 102; each test adds carol 103.
 */
public class ContactsTest extends AppTestCase {
    /**
     * Positions in the contacts ViewPager, also used as tab indexes. The helpers pass them to pick
     * a page's fragment.
     */
    private static final int FAVOURITES = 0, SECURED = 1, UNSECURED = 2;

    /**
     * The same Store the backend answers from. Writing to it changes what the server returns on
     * the app's next call.
     */
    private Store store;

    @Before
    public void addCarol() {
        store = backend.getStore();
        backend.verifyEmail("bob@example.com");
        Store.User carol = new Store.User();
        // Carol's map key and her pkAccount are both 103. She has no contact rows, so each test
        // links her with addContact where it needs her.
        carol.pkAccount = 103;
        carol.email = "carol@example.com";
        carol.name = "Carol Third";
        carol.phone = "5550103";
        carol.homeGroup = 100;
        store.users.put(103, carol);
    }


    @Test
    public void browseSecuredContactsAndFavouritesAsGridAndListWithSearchAndRefresh() {
        // addContact returns the row from owner 101 to contact 102, so its flags can be set in
        // place. The favourite flag also puts Bob on Favourites.
        store.addContact(101, 102).favorite = true;
        store.addContact(101, 103);
        HomeActivity home = openHomeAs("alice@example.com", "Alice#2026");

        // assertNames compares order as well, so Bob must be listed before Carol.
        assertNames(home, SECURED, "Bob Unverified", "Carol Third");
        assertNames(home, FAVOURITES, "Bob Unverified");

        // The first toolbar item toggles the Secured page from grid to list, and the names must
        // survive the switch.
        clickMenu(home, R.id.menu_first);
        assertEquals(View.VISIBLE, page(home, SECURED).findViewById(R.id.recycler_secured).getVisibility());
        assertNames(home, SECURED, "Bob Unverified", "Carol Third");
        // Favourites keeps its own mode: its first toggle also turns its grid into a list.
        ViewPager pager = home.findViewById(R.id.viewpager_favourites);
        // The toolbar acts on the page that is showing, so the pager is moved to Favourites before
        // toggling it and moved back before searching Secured.
        pager.setCurrentItem(FAVOURITES);
        clickMenu(home, R.id.menu_first);
        assertEquals(View.VISIBLE, page(home, FAVOURITES).findViewById(R.id.recycler_secured).getVisibility());
        pager.setCurrentItem(SECURED);

        // The second menu item opens the search bar, and Done filters the Secured page to the
        // matching names.
        clickMenu(home, R.id.menu_second);
        assertEquals(View.VISIBLE, home.findViewById(R.id.search_layout).getVisibility());
        ((TextView) home.findViewById(R.id.search_view)).setText("carol");
        home.findViewById(R.id.btn_done).performClick();
        assertNames(home, SECURED, "Carol Third");

        // Carol is gone from the server (deleted on another device): a pull to refresh drops her.
        store.contacts.get(101).remove(103);
        // The refresh also closes the search bar, so Bob shows again once Carol is gone.
        pullToRefresh(page(home, SECURED));
        assertNames(home, SECURED, "Bob Unverified");
        assertEquals(View.GONE, home.findViewById(R.id.search_layout).getVisibility());
        // Polls DbController as well, so the refresh is seen in the local database and not only on
        // screen.
        idleUntil(() -> DbController.getInstance().getAllContacts(context, "").size() == 1);
    }


    @Test
    public void listPopupFavouritesBlocksMessagesCallsAndDeletes() {
        store.addContact(101, 102);
        HomeActivity home = openHomeAs("alice@example.com", "Alice#2026");
        clickMenu(home, R.id.menu_first);
        assertNames(home, SECURED, "Bob Unverified");

        popupAction(home, R.id.ll_add_favorite);
        // The toast is polled because the favourite call returns asynchronously. The Store is
        // checked afterwards to prove the server was called.
        idleUntil(() -> "Added to favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.contact(101, 102).favorite);
        assertNames(home, FAVOURITES, "Bob Unverified");

        popupAction(home, R.id.ll_block);
        // Blocking asks for confirmation first, and nothing is sent until the positive button is
        // pressed.
        confirm();
        idleUntil(() -> "User blocked".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.contact(101, 102).blocked);
        idleUntil(() -> row(home, 0).findViewById(R.id.view_block_status).getVisibility() == View.VISIBLE);
        // Messaging a blocked contact must give the unblock toast and start no activity.
        row(home, 0).findViewById(R.id.ll_message).performClick();
        assertEquals(context.getString(R.string.alert_unblock_the_user), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The same popup entry unblocks once the contact is blocked.
        popupAction(home, R.id.ll_block);
        confirm();
        idleUntil(() -> "User unblocked".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store.contact(101, 102).blocked);
        idleUntil(() -> row(home, 0).findViewById(R.id.view_block_status).getVisibility() != View.VISIBLE);

        popupAction(home, R.id.ll_message);
        Intent chat = nextStarted(MessageActivity.class);
        // The chat is opened with Bob's Contact as a parcel extra, keyed by
        // MessageActivity.EXTRA_USER_DATA.
        assertEquals(102, ((Contact) chat.getParcelableExtra(MessageActivity.EXTRA_USER_DATA)).getPkAccount());
        popupAction(home, R.id.ll_video_ind);
        nextStarted(CallActivity.class);

        popupAction(home, R.id.ll_delete);
        confirm();
        idleUntil(() -> "Contact deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store.contact(101, 102));
        // With no names given, this waits for the Secured page to be empty.
        assertNames(home, SECURED);
    }

    @Test
    public void gridDialogFavouritesAndOpensTheProfile() {
        store.addContact(101, 102).favorite = true;
        HomeActivity home = openHomeAs("alice@example.com", "Alice#2026");
        assertNames(home, FAVOURITES, "Bob Unverified");

        // Bob starts as a favourite, so the dialog's favourite entry removes him, and Favourites
        // ends empty.
        gridDialog(home, SECURED).findViewById(R.id.linear_dialog_add_favorite).performClick();
        idleUntil(() -> "Removed from favorites".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(store.contact(101, 102).favorite);
        assertNames(home, FAVOURITES);

        // Tapping the picture opens MemberProfileActivity, and the fragment there receives Bob's
        // account number as an argument.
        gridDialog(home, SECURED).findViewById(R.id.img_pic).performClick();
        MemberProfileActivity profile = followStartedActivity();
        ProfileFragment fragment = (ProfileFragment) profile.getSupportFragmentManager().findFragmentById(R.id.profile_container);
        // Another user's profile is read-only; its details come from iaGetAccountDetails (ProfileApi).
        assertEquals(102, fragment.getArguments().getInt("pkAccount"));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.media_layout).getVisibility());
    }

    @Test
    public void pendingContactDoesNotOpenAChat() {
        // Status 2 is what a sent, unanswered request carries in these tests.
        store.addContact(101, 102).requestStatus = 2;
        HomeActivity home = openHomeAs("alice@example.com", "Alice#2026");
        assertNames(home, SECURED, "Bob Unverified");
        // Both the plain tap and the dialog's message entry must stop at the pending toast, with
        // no chat started.
        gridCell(home, SECURED, 0).performClick();
        assertEquals(context.getString(R.string.request_is_pending), ShadowToast.getTextOfLatestToast());
        gridDialog(home, SECURED).findViewById(R.id.linear_dialog_message).performClick();
        assertEquals(context.getString(R.string.request_is_pending), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }


    @Test
    public void findAUserAndSendAConnectRequestOnce() {
        HomeActivity home = openHomeAs("alice@example.com", "Alice#2026");
        GlobalConnectActivity found = search(home, "bob@");
        assertEquals("Bob Unverified", text(found, 0, R.id.textTitle));
        assertEquals(View.VISIBLE, userRow(found, 0).findViewById(R.id.imgAdd).getVisibility());
        // Tapping a found user with the add icon sends the request and closes the search results.
        userRow(found, 0).performClick();
        idleUntil(found::isFinishing);
        assertEquals("Request sent to Bob Unverified", ShadowToast.getTextOfLatestToast());
        assertEquals(2, store.contact(101, 102).requestStatus);
        // takePushes drains Bob's queue, so the second search below can prove that no new push was
        // sent.
        assertEquals("3", backend.takePushes(102).get(0).get("pushType"));
        // The sent request shows in the list as pending.
        assertNames(home, SECURED, "Bob Unverified");

        // A second search by name finds Bob again. The tap is refused with a toast whose text
        // differs in case from the server's message tested below, and Bob's queue stays empty.
        found = search(home, "Unverified");
        userRow(found, 0).performClick();
        assertEquals("Request Already sent", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.takePushes(102).isEmpty());
    }

    @Test
    public void searchRulesShortTextOwnEmailAndNoMatch() {
        // Sets the user's own email and account number directly instead of logging in, which is
        // enough for AddFavoriteActivity's own-email check.
        UserPreference.getInstance(context).setStringField(UserPreference.FIELD_EMAIL, "alice@example.com");
        UserPreference.getInstance(context).setIntField(UserPreference.FIELD_PK_ACCOUNT, 101);
        AddFavoriteActivity add = Robolectric.buildActivity(AddFavoriteActivity.class).setup().get();
        TextView email = add.findViewById(R.id.et_email);
        View done = add.findViewById(R.id.btn_done);

        // The checks run in this order: empty, shorter than four characters ("bob" has three), the
        // user's own email, and then a server search that finds no match.
        done.performClick();
        assertEquals(context.getString(R.string.alert_empty_email_name_phone), ShadowToast.getTextOfLatestToast());
        email.setText("bob");
        done.performClick();
        assertEquals(context.getString(R.string.alert_min_four_character), ShadowToast.getTextOfLatestToast());
        email.setText("alice@example.com");
        done.performClick();
        assertEquals(context.getString(R.string.alert_own_email), ShadowToast.getTextOfLatestToast());
        email.setText("nobody here");
        done.performClick();
        idleUntil(() -> "No user found".equals(ShadowToast.getTextOfLatestToast()));
        // A search with no match opens no results screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theServerRefusesASecondRequestAndOneBackToTheRequester() {
        // Calls the API directly, without screens. The null result means the first request went
        // through.
        assertNull(execute(new SendContactRequestApiCall("101", "102")));
        SendContactRequestApiCall again = new SendContactRequestApiCall("101", "102");
        execute(again);
        assertEquals("Request already sent", ((BaseModel) again.getResult()).getMessage());
        SendContactRequestApiCall back = new SendContactRequestApiCall("102", "101");
        // The reverse request, from Bob back to Alice, is refused with its own code.
        execute(back);
        assertEquals(2070, ((BaseModel) back.getResult()).getCode());
        // Only the first of the three calls sends a push, and it goes to Bob. Alice gets none.
        assertEquals(1, backend.takePushes(102).size());
        assertTrue(backend.takePushes(101).isEmpty());
    }


    @Test
    public void requestRaisesTheBellIsAcceptedAndTheRequesterGetsTheContact() {
        logIn("bob@example.com", "Bob#2026");
        // The controller is kept so that Bob's home screen can be destroyed before Alice logs in.
        ActivityController<HomeActivity> bobHome = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = bobHome.get();
        TextView count = home.findViewById(R.id.tv_notification_count);
        assertEquals(View.GONE, count.getVisibility());
        // Alice's phone sends the request; Bob's phone gets push 3.
        assertNull(execute(new SendContactRequestApiCall("101", "102")));
        // Bob's queued push is handed to the messaging service, which must raise the bell count
        // from hidden to "1".
        deliverPushes(102);
        idleUntil(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());

        home.findViewById(R.id.img_notification).performClick();
        // The bell opens NotificationActivity. Its controller is kept for the same teardown.
        ActivityController<NotificationActivity> bobRequests = followStartedController();
        NotificationActivity requests = bobRequests.get();
        idleUntil(() -> rows(requests) == 1);
        assertEquals("Alice Seed wants to connect with you", text(requests, 0, R.id.textTitle));
        userRow(requests, 0).findViewById(R.id.btn_accept).performClick();
        // Accepting needs confirmation. Afterwards both directions of the pair carry status 1, and
        // the list shows its empty text.
        confirm();
        idleUntil(() -> rows(requests) == 0);
        assertEquals(View.VISIBLE, requests.findViewById(R.id.tv_no_data_found).getVisibility());
        assertEquals(1, store.contact(101, 102).requestStatus);
        assertEquals(1, store.contact(102, 101).requestStatus);

        // Alice's phone: push 4 posts a notification that opens the contacts page, now with Bob.
        // Bob's screens go first, as on a device, so that none of them answers Alice's broadcasts.
        bobRequests.pause().stop().destroy();
        bobHome.pause().stop().destroy();
        logIn("alice@example.com", "Alice#2026");
        // Alice's queue holds only the acceptance push, whose pushType is "4".
        Map<String, String> push = deliverPushes(101);
        assertEquals("4", push.get("pushType"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read under Bob's account number as its id, and the first intent
        // saved in its PendingIntent is the tap.
        Intent tap = shadowOf(shadowOf(manager).getNotification(102).contentIntent).getSavedIntents()[0];
        assertEquals("contacts", tap.getStringExtra("page"));
        // Starting home with the tapped intent must land on contacts, where Bob now opens a chat
        // because he is accepted.
        HomeActivity aliceHome = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        assertNames(aliceHome, SECURED, "Bob Unverified");
        gridCell(aliceHome, SECURED, 0).performClick();
        nextStarted(MessageActivity.class);
    }

    @Test
    public void rejectedRequestGoesAndAnAnswerToItIsStale() {
        store.addContact(101, 102).requestStatus = 2;
        // Two pending requests to Bob, from Alice and from Carol. The rejected first row is
        // Alice's, since her row is the one removed.
        store.addContact(103, 102).requestStatus = 2;
        logIn("bob@example.com", "Bob#2026");
        NotificationActivity requests = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idleUntil(() -> rows(requests) == 2);
        userRow(requests, 0).findViewById(R.id.btn_reject).performClick();
        confirm();
        idleUntil(() -> rows(requests) == 1);
        assertNull(store.contact(101, 102));
        // The rejection reaches Alice as a push message naming Bob.
        assertEquals("Bob Unverified rejected your request", backend.takePushes(101).get(0).get("message"));

        // Carol withdraws her request before Bob answers it.
        store.contacts.get(103).remove(102);
        // The remaining row is Carol's. Her request was removed from the server, so accepting it
        // gives the stale-request toast, drops the row and creates no contact.
        userRow(requests, 0).findViewById(R.id.btn_accept).performClick();
        confirm();
        idleUntil(() -> rows(requests) == 0);
        assertEquals("This request is no longer pending", ShadowToast.getTextOfLatestToast());
        assertNull(store.contact(102, 103));
    }

    @Test
    public void aRequestToMeShowsInSearchAndCanBeAcceptedThere() {
        // A pending request from Carol to Alice makes Carol's search row show the accept/reject
        // buttons instead of the add icon.
        store.addContact(103, 101).requestStatus = 2;
        HomeActivity home = openHomeAs("alice@example.com", "Alice#2026");
        GlobalConnectActivity found = search(home, "carol");
        assertEquals(View.VISIBLE, userRow(found, 0).findViewById(R.id.btn_layout).getVisibility());
        userRow(found, 0).findViewById(R.id.btn_accept).performClick();
        confirm();
        idleUntil(() -> rows(found) == 0);
        // Accepting from search writes status 1 on Alice's side and sends push "4" to Carol.
        assertEquals(1, store.contact(101, 103).requestStatus);
        assertEquals("4", backend.takePushes(103).get(0).get("pushType"));
        assertNames(home, SECURED, "Carol Third");
    }


    @Test
    public void addressBookCallAndSmsInvite() {
        // Registers the fake address book under the contacts authority, so the app's
        // ContactsContract queries reach it.
        AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        book.add(1, "Dan Phone", "5550199", "dan@example.com");
        book.add(2, "Bob Mobile", "2025550102", "bob@example.com");
        store.addContact(101, 102);
        // CALL_PHONE is granted but SEND_SMS isn't, so the invite below must ask for SEND_SMS
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE);
        HomeActivity home = openHomeAs("alice@example.com", "Alice#2026");
        ((TabLayout) home.findViewById(R.id.tablayout_favourites)).getTabAt(UNSECURED).select();

        assertNames(home, UNSECURED, "Bob Mobile", "Dan Phone");
        // Merged with the server's list: Bob's address is already a secured contact's, so it is left off.
        assertEquals("NA", ((TextView) gridCell(home, UNSECURED, 0).findViewById(R.id.tv_email)).getText().toString());
        assertEquals("dan@example.com", ((TextView) gridCell(home, UNSECURED, 1).findViewById(R.id.tv_email)).getText().toString());

        // Index 1 is Dan, and the call intent dials his number.
        unsecuredDialog(home, 1).findViewById(R.id.linear_unsecured_call).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550199", call.getDataString());

        unsecuredDialog(home, 1).findViewById(R.id.btn_dialog_invite).performClick();
        // The invite starts the permission request. grantRequested answers it, and only then is
        // the SMS intent started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        grantRequested(home, Manifest.permission.SEND_SMS);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:5550199", sms.getDataString());
        // The inviter's name is URL-encoded in the link, so the space in "Alice Seed" becomes %20.
        assertEquals("Alice Seed " + context.getString(R.string.sms_invite_message)
                + "http://invites.example/invitations.asp?inviter=Alice%20Seed", sms.getStringExtra("sms_body"));
    }

    @Test
    public void addressBookListRowInvitesMessagesAndNeedsANumber() {
        AddressBook book = Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        book.add(1, "Dan Phone", "5550199", null);
        // Eve has no phone, so her row has has_phone_number "0" and no phones row.
        book.add(2, "Eve Nophone", null, null);
        // SEND_SMS is granted here, so the invite goes straight to the SMS app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS);
        HomeActivity home = openHomeAs("alice@example.com", "Alice#2026");
        ((TabLayout) home.findViewById(R.id.tablayout_favourites)).getTabAt(UNSECURED).select();
        assertNames(home, UNSECURED, "Dan Phone", "Eve Nophone");
        // The list view must show the same two names in the same order as the grid.
        clickMenu(home, R.id.menu_first);
        assertNames(home, UNSECURED, "Dan Phone", "Eve Nophone");

        listRow(home, UNSECURED, 0).findViewById(R.id.btn_invite).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:5550199", sms.getDataString());

        listRow(home, UNSECURED, 0).findViewById(R.id.img_secured_list_menu).performClick();
        // The popup (androidx PopupMenu) lists Call, Message.
        ListView menu = findListView(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Position 1 is Message. It opens the same smsto address as the invite but with an empty
        // body.
        menu.performItemClick(null, 1, 0);
        sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("smsto:5550199", sms.getDataString());
        assertEquals("", sms.getStringExtra("sms_body"));

        // Eve has no number, so the invite stops at a toast and starts nothing.
        listRow(home, UNSECURED, 1).findViewById(R.id.btn_invite).performClick();
        assertEquals(context.getString(R.string.alert_phone_no_not_exists), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }


    @Test
    public void messageFromSomeoneNotYetAContactAddsThem() {
        HomeActivity home = openHomeAs("alice@example.com", "Alice#2026");
        assertNames(home, SECURED);
        MessageList fromBob = new MessageList();
        Contact bob = new Contact();
        bob.setPkAccount(102);
        bob.setName("Bob Unverified");
        fromBob.setUserDetails(new ArrayList<>(Collections.singletonList(bob)));
        // Saving messages whose user details name someone missing from the contacts starts
        // AddContactIntentService.
        DbController.getInstance().saveMessages(home, new ArrayList<>(Collections.singletonList(fromBob)), false, false);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AddContactIntentService.class.getName(), service.getComponent().getClassName());
        // The service is run on the test thread with handleIntent, so its effects are in place
        // before the checks.
        Robolectric.buildIntentService(AddContactIntentService.class, service).create().handleIntent();
        assertNames(home, SECURED, "Bob Unverified");
        // A contact added this way is accepted straight away, with status 1, and not left pending.
        assertEquals(1, store.contact(101, 102).requestStatus);
    }

    @Test
    public void blockContactActivityListsTheContacts() {
        logIn("alice@example.com", "Alice#2026");
        Contact bob = new Contact();
        bob.setPkAccount(102);
        bob.setName("Bob Stone");
        // BlockContactActivity lists the contact saved to the local database, so exactly one item
        // is expected.
        DbController.getInstance().saveContacts(context, new ArrayList<>(Collections.singletonList(bob)), false);
        BlockContactActivity activity = Robolectric.buildActivity(BlockContactActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_contact_block);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    // ---- helpers ----

    private HomeActivity openHomeAs(String email, String password) {
        // Logs in before the activity is built, so HomeActivity starts as that user.
        logIn(email, password);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static Fragment pageFragment(HomeActivity home, int position) {
        ViewPager pager = home.findViewById(R.id.viewpager_favourites);
        // Asks the pager's adapter for the fragment at that position, so the helpers can reach the
        // page's views.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static View page(HomeActivity home, int position) {
        return pageFragment(home, position).getView();
    }

    /** Waits until the page shows these contacts (grid or list, whichever is shown), in this order. */
    private static void assertNames(HomeActivity home, int position, String... expected) {
        List<String> names = new ArrayList<>();
        try {
            idleUntil(() -> {
                names.clear();
                View page = page(home, position);
                boolean grid = page.findViewById(R.id.gridview_secured).getVisibility() == View.VISIBLE;
                ViewGroup shown = page.findViewById(grid ? R.id.gridview_secured : R.id.recycler_secured);
                for (int i = 0; i < shown.getChildCount(); i++) {
                    names.add(((TextView) shown.getChildAt(i).findViewById(grid ? R.id.text_title : R.id.textTitle)).getText().toString());
                }
                return names.equals(Arrays.asList(expected));
            });
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), names);
        }
    }

    private static View gridCell(HomeActivity home, int position, int index) {
        // Indexes the grid's child views, so only cells that are laid out can be reached.
        return ((ViewGroup) page(home, position).findViewById(R.id.gridview_secured)).getChildAt(index);
    }

    private static View listRow(HomeActivity home, int position, int index) {
        return ((ViewGroup) page(home, position).findViewById(R.id.recycler_secured)).getChildAt(index);
    }

    private static View row(HomeActivity home, int index) {
        return listRow(home, SECURED, index);
    }

    private static void clickMenu(HomeActivity home, int id) {
        ((Toolbar) home.findViewById(R.id.tb_favourites)).getMenu().performIdentifierAction(id, 0);
    }

    /** Opens the first Secured row's option popup and taps one of its entries. */
    private static void popupAction(HomeActivity home, int id) {
        // Always uses the first Secured row, and then finds the tapped entry by id in the latest
        // popup window.
        row(home, 0).findViewById(R.id.img_secured_list_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Long-presses the first grid cell of the page and returns the contact dialog. */
    private static Dialog gridDialog(HomeActivity home, int position) {
        // A long press on the first cell opens the contact dialog, which is then the latest
        // dialog.
        gridCell(home, position, 0).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog unsecuredDialog(HomeActivity home, int index) {
        View cell = gridCell(home, UNSECURED, index);
        android.widget.GridView grid = page(home, UNSECURED).findViewById(R.id.gridview_secured);
        // Unsecured cells react to the grid's item click and not to a click on the cell view, so
        // the click goes through the GridView.
        grid.performItemClick(cell, index, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pullToRefresh(View page) {
        try {
            // Reads SwipeRefreshLayout's private mListener and calls onRefresh directly, skipping
            // the swipe gesture. A missing field fails the test as an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipeContainer))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent nextStarted(Class<?> type) {
        // Takes the next started activity off the queue and checks its class. If none was started,
        // the intent is null and the call fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the Contacts toolbar's "+" and searches for the text; returns the result screen. */
    private GlobalConnectActivity search(HomeActivity home, String text) {
        Toolbar toolbar = home.findViewById(R.id.tb_favourites);
        // Clicks each ImageButton child of the toolbar, which is how the "+" button is reached.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AddFavoriteActivity add = followStartedActivity();
        ((TextView) add.findViewById(R.id.et_email)).setText(text);
        add.findViewById(R.id.btn_done).performClick();
        GlobalConnectActivity found = followStartedActivity();
        // Waits for at least one row, so a search that finds nobody fails only when idleUntil
        // gives up.
        idleUntil(() -> rows(found) > 0);
        return found;
    }

    private static ViewGroup users(android.app.Activity activity) {
        return activity.findViewById(R.id.recycler_all_users_list);
    }

    private static int rows(android.app.Activity activity) {
        // Runs the main looper first, so that posted list updates are laid out before the count.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return users(activity).getChildCount();
    }

    private static View userRow(android.app.Activity activity, int index) {
        return users(activity).getChildAt(index);
    }

    private static String text(android.app.Activity activity, int index, int id) {
        return ((TextView) userRow(activity, index).findViewById(id)).getText().toString();
    }

    /** Hands the user's queued pushes to MyFirebaseMessagingService as Firebase would; returns the last. */
    private Map<String, String> deliverPushes(int pkAccount) {
        // Drains the user's queue, so a later takePushes sees only newer pushes.
        List<Map<String, String>> pushes = backend.takePushes(pkAccount);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        for (Map<String, String> push : pushes) {
            // The sender id passed to the builder is arbitrary here, since only the data map is
            // read.
            service.onMessageReceived(new RemoteMessage.Builder("x").setData(push).build());
        }
        // Returns the last push delivered. With an empty queue, index -1 throws.
        return pushes.get(pushes.size() - 1);
    }

    /**
     * A depth-first search that returns the first ListView found. A view that isn't a ViewGroup
     * ends the loop at once.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Grants the permission the activity asked for last and hands the answer back to it. */
    private static void grantRequested(HomeActivity home, String permission) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Expects the permission to be the first one in the last request.
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The grant is recorded before the callback is called, so a check inside
        // onRequestPermissionsResult sees it. Idling afterwards lets whatever the callback posts
        // run.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The phone's address book: contacts, their numbers and addresses, in SQLite. */
    public static class AddressBook extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database made on each onCreate. Its column names follow
            // ContactsContract's (display_name, has_phone_number, data1), so the app's projections
            // and selections work unchanged.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER, lookup TEXT, display_name TEXT, photo_uri TEXT, has_phone_number TEXT)");
            db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
            db.execSQL("CREATE TABLE emails (contact_id INTEGER, data1 TEXT, data2 TEXT)");
            return true;
        }

        void add(int id, String name, String phone, String email) {
            // The lookup key is "k" plus the id, and has_phone_number is the text "1" only when a
            // phone is given.
            db.execSQL("INSERT INTO contacts VALUES (?, ?, ?, NULL, ?)", new Object[]{id, "k" + id, name, phone == null ? "0" : "1"});
            if (phone != null) {
                db.execSQL("INSERT INTO phones VALUES (?, ?)", new Object[]{id, phone});
            }
            if (email != null) {
                // Every email is stored with type '1' in data2.
                db.execSQL("INSERT INTO emails VALUES (?, ?, '1')", new Object[]{id, email});
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The phone and email data URIs end in "phones" and "emails", and any other URI reads
            // the contacts table. The selection, arguments and sort order go straight to SQLite.
            String table = uri.getLastPathSegment();
            return db.query(table.equals("phones") || table.equals("emails") ? table : "contacts",
                    projection, selection, args, null, null, sortOrder);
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
