/*
 * Drives calls through Robolectric with one signed-in app user per test. The other side is played
 * by direct API calls (placeCallAsAlice), by pushes the backend keeps per account (read with
 * onlyPush or nextPush and handed to the app with handPush), and by OpenTok sessions that join
 * builds for a pk and name. Before each test, setUpCalls resets the call status singleton, grants
 * audio and camera permissions and adds account 103 to the store. Because answers arrive later on
 * the main looper, tests wait on CallActivity's status text, on finishing screens or on the
 * store's call records before checking the pushes each step left.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.SecureApp;
import com.welrolor.securedcomm.controller.DbController;
import com.welrolor.securedcomm.fcm.MyFirebaseMessagingService;
import com.welrolor.securedcomm.model.CallModel;
import com.welrolor.securedcomm.model.CallStatusModel;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.model.ServerResponse;
import com.welrolor.securedcomm.network.apicall.AcceptRejectApiCall;
import com.welrolor.securedcomm.network.apicall.CallDisconnectApiCall;
import com.welrolor.securedcomm.network.apicall.GetSessionTokenApiKeyApiCall;
import com.welrolor.securedcomm.network.apicall.InitiateCallApiCall;
import com.welrolor.securedcomm.utility.DialogNoAnswerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Store;

/**
 * The call jobs. One app user runs per test; the other party is played through the
 * backend replacement and a stand-in Session of the call's session id.
 */
public class CallTest extends AppTestCase {

    @Before
    public void setUpCalls() {
        // CallStatusModel is a shared instance, so its values are reset before each test to keep
        // one test's call from showing as ongoing in the next.
        CallStatusModel.getInstance().resetCallStatusValues();
        // Both permissions are granted up front, and no test answers a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Account 103 is added here so group calls have a second callee next to 102.
        Store.User carol = new Store.User();
        carol.pkAccount = 103;
        carol.name = "Carol";
        carol.phone = "5550103";
        backend.getStore().users.put(103, carol);
    }

    // ---- a 1:1 call ----

    @Test
    public void audioCallFromAChatConnectsAndClosesWhenTheOtherHangsUp() {
        login("alice@example.com", "Alice#2026");
        MessageActivity chat = chatWith(contact(102, "Bob"));
        ListView menu = chatMenu(chat);
        // The video entry must be listed too, though this test places the audio call.
        assertTrue(shows(menu, R.id.menu_video_call));
        choose(menu, R.id.menu_call);

        CallActivity call = followStartedActivity();
        assertEquals("Bob", text(call, R.id.tv_call_name));
        // Ringing shows only after the session and the ring request, so the push to 102 is read
        // after this wait.
        idleUntil(() -> "Ringing".equals(text(call, R.id.tv_call_status)));
        Map<String, String> ring = onlyPush(102);
        // The ring carries pushType 6, isGroup 0 for one-to-one and the caller's pkAccount. Its
        // sessionId is what join connects to.
        assertEquals("6", ring.get("pushType"));
        assertEquals("0", ring.get("isGroup"));
        assertEquals("101", ring.get("pkAccount"));
        String sessionId = ring.get("sessionId");

        // Joining as 102 publishes a stream, which turns the call to Connected with the timer at
        // 00:00.
        Party bob = join(sessionId, 102, "Bob");
        idleUntil(() -> "Connected".equals(text(call, R.id.tv_call_status)));
        assertEquals("00:00", text(call, R.id.tv_call_timer));
        assertTrue(secureApp().callStatusModel.isOnGoingCall());
        // The first stream the party received is the app's own, so muting shows in its hasAudio.
        Stream alice = bob.streams.get(0);
        assertTrue(alice.hasAudio());
        call.findViewById(R.id.iv_mute).performClick();
        assertFalse(alice.hasAudio());

        // In a one-to-one call, the other party leaving finishes the screen, marks the session
        // ended in the store and clears the ongoing flag.
        bob.session.disconnect();
        idleUntil(call::isFinishing);
        idleUntil(() -> backend.getStore().calls.get(sessionId).ended);
        assertFalse(secureApp().callStatusModel.isOnGoingCall());
    }

    // ---- a group call ----

    @Test
    public void groupCallWithPickedMembersRingsEachAndLastsWhileOneRemains() {
        login("alice@example.com", "Alice#2026");
        // Saving both contacts fills the picker list with two rows.
        DbController.getInstance().saveContacts(context, new ArrayList<>(Arrays.asList(contact(102, "Bob"), contact(103, "Carol"))), false);
        AddMemberCallActivity pick = Robolectric.buildActivity(AddMemberCallActivity.class,
                AddMemberCallActivity.getStartIntent(context, 1, contact(102, "Bob"))).setup().get();
        RecyclerView list = pick.findViewById(R.id.rv_group_contacts);
        RecyclerView header = pick.findViewById(R.id.rv_top_header);
        // The list fills asynchronously, so the wait needs the adapter to exist and hold both
        // rows.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(1, header.getAdapter().getItemCount());
        // Clicking Carol's row adds her to the header, giving two entries.
        row(list, "Carol").performClick();
        assertEquals(2, header.getAdapter().getItemCount());
        pick.findViewById(R.id.iv_call_icon).performClick();

        CallActivity call = followStartedActivity();
        idleUntil(() -> "Ringing".equals(text(call, R.id.tv_call_status)));
        String sessionId = null;
        // Each picked account must have exactly one ring marked isGroup 1. The session id of the
        // last ring read is used to join both parties.
        for (int pk : new int[]{102, 103}) {
            Map<String, String> ring = onlyPush(pk);
            assertEquals("1", ring.get("isGroup"));
            sessionId = ring.get("sessionId");
        }
        Party bob = join(sessionId, 102, "Bob");
        Party carol = join(sessionId, 103, "Carol");
        idleUntil(() -> "Connected".equals(text(call, R.id.tv_call_status)));

        // With two parties joined, one leaving keeps the call open, and only the last one leaving
        // finishes it.
        bob.session.disconnect();
        // Idling runs the disconnect's callbacks before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(call.isFinishing());
        carol.session.disconnect();
        idleUntil(call::isFinishing);
    }

    // ---- receiving a call ----

    @Test
    public void incomingCallPushRingsAndAcceptingVideoJoinsThatSession() {
        login("bob@example.com", "Bob#2026");
        // The caller side is API calls only, and the caller joins the session before the ring push
        // reaches the app.
        String sessionId = placeCallAsAlice();
        Party alice = join(sessionId, 101, "Alice");
        // The push is taken from the backend and handed to the messaging service, which starts
        // ReceiverActivity.
        handPush(onlyPush(102));

        // The controller is kept so the ringing screen can be taken through pause, stop and
        // destroy later.
        ActivityController<ReceiverActivity> ringing = followStartedController();
        assertEquals("Alice Seed", text(ringing.get(), R.id.tv_name));
        // Accepting with video finishes the ringing screen and opens CallActivity on the same
        // session. The store records 102 as joined, and the camera flip button shows.
        ringing.get().findViewById(R.id.iv_video_call_accept).performClick();
        assertTrue(ringing.get().isFinishing());
        CallActivity call = followStartedActivity();
        idleUntil(() -> "Connected".equals(text(call, R.id.tv_call_status)));
        assertTrue(backend.getStore().calls.get(sessionId).joined.contains(102));
        assertEquals(View.VISIBLE, call.findViewById(R.id.iv_flip).getVisibility());
        // The app's stream reaches the caller only after the app publishes, so the test waits
        // before reading index 0.
        idleUntil(() -> !alice.streams.isEmpty());
        Stream bob = alice.streams.get(0);
        assertTrue(bob.hasVideo());
        call.findViewById(R.id.iv_video).performClick();
        assertFalse(bob.hasVideo());

        // The ringing screen stops after the call screen took over; a second call is still refused.
        ringing.pause().stop().destroy();
        // Idling lets the second push be handled, so an empty started-activity queue means it
        // opened no screen.
        placeCallAsAlice();
        handPush(onlyPush(102));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The caller leaving ends the call on the app's side as well.
        alice.session.disconnect();
        idleUntil(call::isFinishing);
    }

    @Test
    public void rejectingAnIncomingCallGivesTheCallerPush8() {
        login("bob@example.com", "Bob#2026");
        String sessionId = placeCallAsAlice();
        handPush(onlyPush(102));
        ActivityController<ReceiverActivity> ringing = followStartedController();

        ringing.get().findViewById(R.id.iv_reject).performClick();
        assertTrue(ringing.get().isFinishing());
        // The screen is taken to destroy before the caller's push is awaited.
        ringing.pause().stop().destroy();
        // The caller's push carries pushType 8, the rejecting account 102 and the same session id.
        Map<String, String> rejected = nextPush(101);
        assertEquals("8", rejected.get("pushType"));
        assertEquals("102", rejected.get("pkAccount"));
        assertEquals(sessionId, rejected.get("sessionId"));
        assertFalse(secureApp().callStatusModel.isOnGoingCall());
    }

    // ---- no answer ----

    @Test
    public void unansweredCallOffersTryAgainAndClose() {
        login("alice@example.com", "Alice#2026");
        // placeCall returns once Ringing shows, and the single ring to 102 is drained next.
        CallActivity call = placeCall(0, contact(102, "Bob"));
        onlyPush(102);

        // Forty-five seconds of looper time pass the no-answer timeout. The timeout finishes the
        // call screen, sends 102 a pushType 7 and opens the no-answer dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(call.isFinishing());
        assertEquals("7", nextPush(102).get("pushType"));
        DialogNoAnswerActivity dialog = followStartedActivity();
        // A one-to-one call offers the unsecured call option.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_place_unsecured_call).getVisibility());
        // Try again closes the dialog and rings the same contact again with a fresh one-to-one
        // push.
        dialog.findViewById(R.id.tv_try_again).performClick();
        assertTrue(dialog.isFinishing());
        CallActivity again = followStartedActivity();
        idleUntil(() -> "Ringing".equals(text(again, R.id.tv_call_status)));
        assertEquals("0", onlyPush(102).get("isGroup"));
        again.findViewById(R.id.iv_end_call).performClick();
        assertTrue(again.isFinishing());

        // A second dialog built from the same intent checks the Close path, which starts no
        // screen.
        DialogNoAnswerActivity closing = Robolectric.buildActivity(DialogNoAnswerActivity.class, dialog.getIntent()).setup().get();
        closing.findViewById(R.id.tv_close).performClick();
        assertTrue(closing.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- Rules and branches of the call jobs ----

    @Test
    public void chatMenuHasNoCallsForACallingRole0OrBlockedContact() {
        login("alice@example.com", "Alice#2026");
        Contact noCalls = contact(102, "Bob");
        // A callingRole of 0 removes both call entries, while the profile entry stays.
        noCalls.setCallingRole(0);
        ListView menu = chatMenu(chatWith(noCalls));
        assertTrue(shows(menu, R.id.menu_view_profile));
        assertFalse(shows(menu, R.id.menu_call));
        assertFalse(shows(menu, R.id.menu_video_call));

        Contact blocked = contact(103, "Carol");
        // A contact with isBlocked Y loses both call entries as well.
        blocked.setIsBlocked("Y");
        menu = chatMenu(chatWith(blocked));
        assertFalse(shows(menu, R.id.menu_call));
        assertFalse(shows(menu, R.id.menu_video_call));
    }

    @Test
    public void groupRowMenuStartsAudioAndVideoCallsForTheGroupsMembers() {
        login("alice@example.com", "Alice#2026");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // GroupsTest helpers find the groups tab list and read its row titles.
        RecyclerView list = GroupsTest.groupsTab(home).getView().findViewById(R.id.recycler_recent);
        idleUntil(() -> GroupsTest.titles(list).equals(Arrays.asList("Welrolor Agency")));
        // Both popup entries are tried on the single group row, and each one places a group call
        // that rings member 102.
        for (int entry : new int[]{R.id.ll_audio_call, R.id.ll_video_call}) {
            list.getChildAt(0).findViewById(R.id.iv_menu).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
            CallActivity call = followStartedActivity();
            idleUntil(() -> "Ringing".equals(text(call, R.id.tv_call_status)));
            // Only the video call shows the camera flip, and the store's call record carries the
            // same video flag.
            boolean video = entry == R.id.ll_video_call;
            assertEquals(video ? View.VISIBLE : View.GONE, call.findViewById(R.id.iv_flip).getVisibility());
            Map<String, String> ring = onlyPush(102);
            assertEquals("1", ring.get("isGroup"));
            assertEquals(video, backend.getStore().calls.get(ring.get("sessionId")).video);
            // Waiting for ended and draining 102's pushes lets the next round expect exactly one
            // new ring.
            call.findViewById(R.id.iv_end_call).performClick();
            idleUntil(() -> backend.getStore().calls.get(ring.get("sessionId")).ended);
            backend.takePushes(102);
        }
    }

    @Test
    public void unansweredGroupCallOffersNoUnsecuredCallAndTriesTheGroupAgain() {
        login("alice@example.com", "Alice#2026");
        ArrayList<Contact> picked = new ArrayList<>(Arrays.asList(contact(102, "Bob"), contact(103, "Carol")));
        // Starting CallActivity with two picked contacts makes a group call, as the isGroup 1 push
        // below confirms.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, CallActivity.getStartCallerIntent(context, 1, picked)).setup().get();
        idleUntil(() -> "Ringing".equals(text(call, R.id.tv_call_status)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        DialogNoAnswerActivity dialog = followStartedActivity();
        // After the timeout, a group call's dialog hides the unsecured call option.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_place_unsecured_call).getVisibility());
        // 103's earlier pushes are drained, so nextPush reads the retry's ring.
        backend.takePushes(103);
        dialog.findViewById(R.id.tv_try_again).performClick();
        CallActivity again = followStartedActivity();
        idleUntil(() -> "Ringing".equals(text(again, R.id.tv_call_status)));
        assertEquals("1", nextPush(103).get("isGroup"));
        again.findViewById(R.id.iv_end_call).performClick();
    }

    @Test
    public void callerSeesBusyAndClosesWhenTheReceiverRejects() {
        login("alice@example.com", "Alice#2026");
        CallActivity call = placeCall(0, contact(102, "Bob"));
        String sessionId = onlyPush(102).get("sessionId");

        // execute runs the reject directly as account 102 would, and the test expects it to return
        // null.
        assertNull(execute(new AcceptRejectApiCall("102", sessionId, "0", false)));
        // The caller's push is handed over, and the call screen closes with a busy toast.
        handPush(onlyPush(101));
        idleUntil(call::isFinishing);
        assertEquals("User is Busy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringingStopsWhenTheCallerHangsUpAPhoneCallComesOrItTimesOut() throws Exception {
        login("bob@example.com", "Bob#2026");
        // Each media source reports 1000 ms length and no preparation delay, so the ringtone can
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String sessionId = placeCallAsAlice();
        handPush(onlyPush(102));
        ActivityController<ReceiverActivity> ringing = followStartedController();
        // Turning the screen rings on in the new screen alone.
        MediaPlayer firstRing = (MediaPlayer) field(ringing.get(), "mediaPlayer");
        assertTrue(firstRing.isPlaying());
        Configuration landscape = new Configuration(ringing.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity. The old player must reach END while the new
        // instance plays its own.
        ringing.configurationChange(landscape);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstRing).getState());
        assertTrue(((MediaPlayer) field(ringing.get(), "mediaPlayer")).isPlaying());
        // The caller hanging up through CallDisconnectApiCall sends 102 a push that closes the
        // ringing screen.
        assertNull(execute(new CallDisconnectApiCall("101", sessionId, true, true, false, false)));
        handPush(onlyPush(102));
        idleUntil(ringing.get()::isFinishing);
        ringing.pause().stop().destroy();

        placeCallAsAlice();
        handPush(onlyPush(102));
        ActivityController<ReceiverActivity> cellular = followStartedController();
        // The second call is ended by the phone-state broadcast reporting an incoming phone call.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idleUntil(cellular.get()::isFinishing);
        cellular.pause().stop().destroy();

        sessionId = placeCallAsAlice();
        handPush(onlyPush(102));
        ActivityController<ReceiverActivity> unanswered = followStartedController();
        ((Runnable) field(unanswered.get(), "timerTask")).run();
        assertTrue(unanswered.get().isFinishing());
        unanswered.pause().stop().destroy();
        String id = sessionId;
        // The timeout records 102 as having left the session, and the caller gets no push.
        idleUntil(() -> backend.getStore().calls.get(id).left.contains(102));
        assertTrue(backend.takePushes(101).isEmpty());
    }

    @Test
    public void reconnectingShowsUntilTheSessionIsBack() throws Exception {
        login("alice@example.com", "Alice#2026");
        CallActivity call = placeCall(0, contact(102, "Bob"));
        join(onlyPush(102).get("sessionId"), 102, "Bob");
        idleUntil(() -> "Connected".equals(text(call, R.id.tv_call_status)));

        // The Session is reached through two private fields, openTok on the call screen and
        // mSession inside it, and its reconnection listener is called directly.
        Session session = (Session) field(field(call, "openTok"), "mSession");
        Session.ReconnectionListener listener = (Session.ReconnectionListener) field(session, "reconnectionListener");
        listener.onReconnecting(session);
        // The status text changes as soon as the listener runs, with no idling.
        assertEquals("Reconnecting", text(call, R.id.tv_call_status));
        listener.onReconnected(session);
        assertEquals("Connected", text(call, R.id.tv_call_status));
        call.findViewById(R.id.iv_end_call).performClick();
    }

    // ---- helpers ----

    /** The other party: a stand-in session of the call that publishes its stream and keeps the streams it receives. */
    private static class Party implements Session.SessionListener {
        final Session session;
        final List<Stream> streams = new ArrayList<>();

        Party(String sessionId) {
            // The key text is fixed, and the session id ties this session to the app's call.
            session = new Session.Builder(RuntimeEnvironment.getApplication(), "key", sessionId).build();
        }

        @Override
        public void onConnected(Session session) {
        }

        @Override
        public void onDisconnected(Session session) {
        }

        @Override
        public void onStreamReceived(Session session, Stream stream) {
            // Received streams are kept in order, and tests read index 0 as the app's stream.
            streams.add(stream);
        }

        @Override
        public void onStreamDropped(Session session, Stream stream) {
        }

        @Override
        public void onError(Session session, OpentokError error) {
        }
    }

    /** The other party joins the session (as OpenTok names streams) and publishes, then sees the app's stream. */
    private Party join(String sessionId, int pk, String name) {
        Party party = new Party(sessionId);
        party.session.setSessionListener(party);
        party.session.connect("token");
        // The name packs the pk and the name, each followed by #123321@#. For example, 102 and Bob
        // give 102#123321@#Bob#123321@#.
        party.session.publish(new Publisher.Builder(context).name(pk + "#123321@#" + name + "#123321@#").build());
        return party;
    }

    /** Alice (101) places a 1:1 call to Bob as her app would: a session, then the ring. */
    private String placeCallAsAlice() {
        // Gets a session for account 101 first, as the caller's app does before ringing.
        GetSessionTokenApiKeyApiCall talkBox = new GetSessionTokenApiKeyApiCall("101", false);
        assertNull(execute(talkBox));
        String sessionId = ((ServerResponse<CallModel>) talkBox.getResult()).getData().getSessionId();
        // Rings 102 one-to-one on that session, and the push it leaves is read by the test.
        assertNull(execute(new InitiateCallApiCall("101", sessionId, new ArrayList<>(Arrays.asList(contact(102, "Bob"))), "0", false)));
        return sessionId;
    }

    private CallActivity placeCall(int callType, Contact contact) {
        CallActivity call = Robolectric.buildActivity(CallActivity.class,
                CallActivity.getStartCallerIntent(context, callType, new ArrayList<>(Arrays.asList(contact)))).setup().get();
        idleUntil(() -> "Ringing".equals(text(call, R.id.tv_call_status)));
        return call;
    }

    private void login(String email, String password) {
        // Verifies the email in the store before logIn so the login is not refused as unverified.
        backend.verifyEmail(email);
        logIn(email, password);
    }

    private static Contact contact(int pk, String name) {
        Contact contact = new Contact();
        contact.setPkAccount(pk);
        contact.setName(name);
        // The phone is 555 followed by pk, for example 5550102 for 102. Every contact starts
        // unblocked.
        contact.setPhone("555" + pk);
        contact.setIsBlocked("N");
        return contact;
    }

    private MessageActivity chatWith(Contact contact) {
        Bundle data = new Bundle();
        // The contact goes in as a Parcelable under EXTRA_USER_DATA in the start intent's bundle.
        data.putParcelable(MessageActivity.EXTRA_USER_DATA, contact);
        return Robolectric.buildActivity(MessageActivity.class, MessageActivity.getStartIntent(context, data)).setup().get();
    }

    /** Opens the chat's overflow menu and returns the list it shows. */
    private static ListView chatMenu(MessageActivity chat) {
        chat.findViewById(R.id.iv_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup content is either the ListView itself or a group whose first child is the
        // list.
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    private static boolean shows(ListView menu, int itemId) {
        return position(menu, itemId) >= 0;
    }

    private static void choose(ListView menu, int itemId) {
        int position = position(menu, itemId);
        // performItemClick needs a row view, so one is built from the adapter for that position.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    private static int position(ListView menu, int itemId) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Adapter items are MenuItems, and the first with a matching id gives the position.
            // The result is -1 when the id is absent.
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    /** Hands a kept push to the app as Firebase would. */
    private void handPush(Map<String, String> data) {
        // A new service is built for each push, and the data map is the only content the message
        // carries.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    private Map<String, String> onlyPush(int pk) {
        List<Map<String, String>> pushes = backend.takePushes(pk);
        // Exactly one push must be waiting, so zero or two fail the test.
        assertEquals(1, pushes.size());
        return pushes.get(0);
    }

    /** Waits for the next push kept for pk (requests sent after a screen closed land later). */
    private Map<String, String> nextPush(int pk) {
        List<List<Map<String, String>>> pushes = new ArrayList<>();
        // takePushes is polled on each idle step and non-empty batches are kept, so a late push is
        // still caught. The first push of the first batch is returned.
        idleUntil(() -> {
            List<Map<String, String>> taken = backend.takePushes(pk);
            if (!taken.isEmpty()) pushes.add(taken);
            return !pushes.isEmpty();
        });
        return pushes.get(0).get(0);
    }

    private static View row(RecyclerView list, String name) {
        // A 1000 by 2000 pixel layout makes the RecyclerView create its rows. An AssertionError
        // follows when no row's textTitle matches.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.textTitle)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SecureApp secureApp() {
        // The application context is the SecureApp holding the callStatusModel the tests check.
        return (SecureApp) context;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields of the object's own class, not of its superclasses,
        // and throws when the name is absent.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
