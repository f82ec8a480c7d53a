/*
 * Drives the meeting screens with Alice logged in before each test: the home meetings tab,
 * creation with the date and time pickers, validation, participants and invite links, details,
 * edit, cancel, a live meeting, in-meeting chat, join pushes, and the scheduled and list screens.
 * Helpers seed meetings and invites straight through the API calls, then read or change
 * backend.getStore() to check results. Inside a meeting, Peer connects a second Session to the
 * same session id, records the streams and signals it receives, and sends Bob's signals. The after
 * hook clears the OpenTokMeeting singleton and MeetingStartActivity's static fields, so one test's
 * meeting state cannot reach the next.
 */
package com.welrolor.securedcomm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.welrolor.securedcomm.AppTestCase;
import com.welrolor.securedcomm.R;
import com.welrolor.securedcomm.fcm.MyFirebaseMessagingService;
import com.welrolor.securedcomm.model.Contact;
import com.welrolor.securedcomm.network.apicall.AddParticipantsApiCall;
import com.welrolor.securedcomm.network.apicall.CreateMeetingApiCall;
import com.welrolor.securedcomm.network.apicall.JoinMeetingApiCall;
import com.welrolor.securedcomm.tokboxUtility.OpenTokMeeting;
import com.welrolor.securedcomm.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.Store;

/**
 * Meeting jobs with Alice (101) as the app's user; Bob (102) is played through the backend
 * and, inside a meeting, through a session of the OpenTok stand-in.
 */
public class MeetingsTest extends AppTestCase {

    /**
     * Account keys of the two seeded users; they also appear in the push and signal payloads
     * checked below.
     */
    private static final int ALICE = 101;
    private static final int BOB = 102;
    /**
     * Display names as the app shows them in rows, invite text and meeting tiles.
     */
    private static final String ALICE_NAME = "Alice Seed";
    private static final String BOB_NAME = "Bob Unverified";

    @Before
    public void logInAlice() {
        // The static changed flag is cleared first because static fields survive between tests in
        // the same process.
        Utils.isMeetingDataChanged = false;
        logIn("alice@example.com", "Alice#2026");
        // Grants camera and audio permissions up front, so joining a meeting does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    /** The meeting singleton and the chat list outlive an activity; no test leaves them behind. */
    @After
    public void leaveMeeting() {
        // Ends the singleton's meeting and clears its joined participants, then resets the static
        // screen-share flag and meeting chat list that MeetingStartActivity keeps.
        OpenTokMeeting.getInstance().onFinish();
        OpenTokMeeting.getInstance().resetMeetingJoinedParticipants();
        MeetingStartActivity.isScreenSharingMode = false;
        MeetingStartActivity.getMeetingMessageModelArrayList().clear();
    }


    @Test
    public void meetingsTabSplitsUpcomingAndPastSearchesAndRefreshes() throws Exception {
        // at(1, 10, 0) is tomorrow at 10:00 and at(-2, 9, 0) is two days ago at 09:00, so one
        // lands in upcoming and one in past.
        meeting(ALICE, "Budget review", at(1, 10, 0));
        meeting(ALICE, "Old standup", at(-2, 9, 0));
        HomeActivity home = homeOnMeetings();
        RecyclerView upcoming = home.findViewById(R.id.upcoming_meeting_recycler_view);
        RecyclerView past = home.findViewById(R.id.past_meeting_recycler_view);
        // The single upcoming row marks the load as finished; the past list is read at the same
        // moment.
        idleUntil(() -> rows(upcoming, R.id.meeting_title).size() == 1);
        assertEquals(Arrays.asList("Budget review"), rows(upcoming, R.id.meeting_title));
        assertEquals(Arrays.asList("Old standup"), rows(past, R.id.meeting_title));

        // Bob's meeting only reaches Alice's list through the invite, so it shows up only after
        // the refresh below.
        int design = meeting(BOB, "Design sync", at(2, 15, 0));
        invite(design, "alice@example.com");
        // The upcoming list's direct parent is the SwipeRefreshLayout that drives its reload.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((View) upcoming.getParent());
        swipe.setRefreshing(true);
        // The private mListener field is read by reflection and onRefresh is called directly,
        // because no swipe gesture is simulated.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> rows(upcoming, R.id.meeting_title).size() == 2);
        // Each row names its presenter: Alice for her own meeting, Bob for the one he created and
        // Alice was invited to.
        assertEquals(Arrays.asList("Presenter- " + ALICE_NAME, "Presenter- " + BOB_NAME), rows(upcoming, R.id.tv_presenter_name));
        // The refresh indicator was set on by hand above; the app must turn it off when the reload
        // ends.
        assertFalse(swipe.isRefreshing());

        shadowOf(home).clickMenuItem(R.id.menu_first);
        ((TextView) home.findViewById(R.id.search_view)).setText("design");
        home.findViewById(R.id.btn_done).performClick();
        assertEquals(Arrays.asList("Design sync"), rows(upcoming, R.id.meeting_title));
    }


    @Test
    public void createMeetingWithThePickersStoresItAndOpensParticipants() {
        HomeActivity home = homeOnMeetings();
        shadowOf(home).clickMenuItem(R.id.menu_second);
        CreateMeetingActivity create = followStartedActivity();
        ((TextView) create.findViewById(R.id.et_title)).setText("Quarterly planning");
        ((TextView) create.findViewById(R.id.et_agenda)).setText("Goals and budget");
        // Tomorrow at 10:30 local time; the date picker and the 10:30 start time together must
        // rebuild exactly this millisecond value.
        long start = at(1, 10, 30);
        pickDate(create, start);
        pickTime(create, R.id.tv_start_time, 10, 30);
        // The end time is picked too, one hour after the start.
        pickTime(create, R.id.tv_end_time, 11, 30);
        create.findViewById(R.id.create_meeting_btn).performClick();

        AddParticipantsMeetingActivity participants = followStartedActivity();
        // The create screen finishes once it hands off to the participants screen.
        assertTrue(create.isFinishing());
        // The store holds only this meeting, so its first value is the one just created.
        Store.Meeting stored = backend.getStore().meetings.values().iterator().next();
        assertEquals("Quarterly planning", stored.name);
        assertEquals("Goals and budget", stored.description);
        assertEquals(start, stored.start);
        assertEquals(ALICE, stored.creator);
        assertEquals(ALICE, stored.presenter);
        // The meeting id travels as a string extra.
        assertEquals(String.valueOf(stored.pkMeeting), participants.getIntent().getStringExtra("MEETING_ID"));
        assertEquals("Quarterly planning", participants.getIntent().getStringExtra("MEETING_NAME"));
    }

    @Test
    public void meetingWithoutTitleDateOrStartTimeIsNotCreated() {
        // Built directly, with no home screen, because only the form's checks are under test.
        CreateMeetingActivity create = Robolectric.buildActivity(CreateMeetingActivity.class).setup().get();
        View button = create.findViewById(R.id.create_meeting_btn);
        button.performClick();
        // The checks run in order (title, then date, then start time), and each empty field shows
        // its own toast.
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.et_title)).setText("No date yet");
        button.performClick();
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        pickDate(create, at(1, 0, 0));
        button.performClick();
        assertEquals("Please select start time", ShadowToast.getTextOfLatestToast());
        // Pending work is run first, so the checks below also catch a late create call or activity
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.getStore().meetings.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }


    @Test
    public void participantsAddedByEmailAndInviteLinkCopied() {
        // Seeded through the API, so the screen opens with the extras the create flow would pass.
        CreateMeetingApiCall created = create(ALICE, "Kickoff", at(1, 9, 0));
        String id = created.getMeetingResult().getMeetingId();
        Intent intent = AddParticipantsMeetingActivity.getStartIntent(context);
        intent.putExtra("MEETING_ID", id);
        intent.putExtra("MEETING_LINK_URL", created.getMeetingResult().getMeetingUrl());
        intent.putExtra("MEETING_NAME", created.getMeetingResult().getMeetingName());
        intent.putExtra("MEETING_START_TIME", created.getMeetingResult().getStartTimeStamp());
        AddParticipantsMeetingActivity add = Robolectric.buildActivity(AddParticipantsMeetingActivity.class, intent).setup().get();

        add.findViewById(R.id.tv_link_created_copied).performClick();
        // Confirming the dialog copies the invite text to the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        String invite = clipboard();
        // Two spaces after the name, as the app writes the text.
        assertTrue(invite, invite.startsWith(ALICE_NAME + "  is inviting you"));
        // The link ends with the backend base URL and the query that carries the meeting id.
        assertTrue(invite, invite.endsWith(backend.getBaseUrl() + "InitiateMeeting.aspx?ScAc=0&IsPub=0&Nm=Guest&ScMi=" + id));

        ((TextView) add.findViewById(R.id.et_mails)).setText("bob@example.com, guest@elsewhere.example");
        add.findViewById(R.id.add_participants_btn).performClick();
        idleUntil(add::isFinishing);
        Store.Meeting stored = backend.getStore().meetings.get(Integer.parseInt(id));
        // The registered email becomes Bob's account key in participants; the unknown one is kept
        // only as an invited email.
        assertEquals(Arrays.asList(BOB), new ArrayList<>(stored.participants));
        assertEquals(Arrays.asList("guest@elsewhere.example"), new ArrayList<>(stored.invitedEmails));
    }


    @Test
    public void rowOpensDetailsWithParticipantsAndInvite() {
        int id = meeting(ALICE, "Roadmap", at(1, 14, 0));
        invite(id, "bob@example.com");
        HomeActivity home = homeOnMeetings();
        RecyclerView upcoming = home.findViewById(R.id.upcoming_meeting_recycler_view);
        idleUntil(() -> rows(upcoming, R.id.meeting_title).size() == 1);
        // Taps the only upcoming row, which starts the details screen.
        upcoming.getChildAt(0).performClick();

        MeetingDetailsActivity details = followStartedActivity();
        TextView name = details.findViewById(R.id.tv_meeting_name);
        idleUntil(() -> name.getText().length() > 0);
        assertEquals("Roadmap", name.getText().toString());
        // The agenda text comes from the create helper, which always writes "Agenda of " plus the
        // name.
        assertEquals("Agenda of Roadmap", text(details, R.id.meeting_description));
        RecyclerView people = details.findViewById(R.id.rv_meeting_list);
        assertEquals(Arrays.asList("ORGANIZER", "PRESENTER", "PARTICIPANTS"), rows(people, R.id.tv_header));
        // Alice is both organizer and presenter of her own meeting, so she appears as "You" twice,
        // then Bob as participant.
        assertEquals(Arrays.asList("You", "You", BOB_NAME), rows(people, R.id.tv_title));
        assertEquals("Launch Meeting", text(details, R.id.btn_join));
        // The edit link is shown for the meeting's creator.
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_edit).getVisibility());

        details.findViewById(R.id.tv_link_created_copied).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(clipboard().endsWith("InitiateMeeting.aspx?ScAc=0&IsPub=0&Nm=Guest&ScMi=" + id));
    }


    @Test
    public void editAddsParticipantAndChangesPresenter() {
        // Contacts in both directions, so Bob shows up in the participant and presenter pickers.
        backend.getStore().addContact(ALICE, BOB);
        backend.getStore().addContact(BOB, ALICE);
        int id = meeting(ALICE, "Retro", at(1, 16, 0));
        // Sets an end time in the store so the check after the presenter change can prove the end
        // is kept.
        backend.getStore().meetings.get(id).end = at(1, 17, 0);
        MeetingDetailsActivity details = details(id);
        details.findViewById(R.id.tv_edit).performClick();
        CreateMeetingActivity edit = followStartedActivity();
        assertEquals("Retro", text(edit, R.id.et_title));
        assertEquals("You", text(edit, R.id.tv_presenter_name));

        edit.findViewById(R.id.ll_participants).performClick();
        AddParticipantsMeetingActivity add = followStartedActivity();
        RecyclerView contacts = add.findViewById(R.id.participants_recycler);
        idleUntil(() -> rows(contacts, R.id.tv_user_name).size() == 2);
        // The list holds Bob first, then Alice shown as "You", so the first row is Bob.
        assertEquals(Arrays.asList(BOB_NAME, "You"), rows(contacts, R.id.tv_user_name));
        contacts.getChildAt(0).findViewById(R.id.checkbox_user).performClick();
        add.findViewById(R.id.add_participants_btn).performClick();
        idleUntil(add::isFinishing);
        returnResult(add, edit);
        // The count covers Alice plus the newly ticked Bob.
        assertEquals("2", text(edit, R.id.tv_participants_count));

        edit.findViewById(R.id.presenter_layout).performClick();
        AddPresenterActivity presenter = followStartedActivity();
        RecyclerView candidates = presenter.findViewById(R.id.presenter_recycler);
        idleUntil(() -> rows(candidates, R.id.tv_user_name).size() == 2);
        // The first candidate is Bob, by the same order as the participant list.
        candidates.getChildAt(0).performClick();
        presenter.findViewById(R.id.add_presenter_btn).performClick();
        idleUntil(presenter::isFinishing);
        // The presenter is saved as soon as the presenter screen confirms, before the edit form is
        // submitted, and the stored end stays at tomorrow 17:00.
        assertEquals(BOB, backend.getStore().meetings.get(id).presenter);
        assertEquals(at(1, 17, 0), backend.getStore().meetings.get(id).end);
        returnResult(presenter, edit);
        assertEquals(BOB_NAME, text(edit, R.id.tv_presenter_name));

        ((TextView) edit.findViewById(R.id.et_title)).setText("Retro with Bob");
        edit.findViewById(R.id.create_meeting_btn).performClick();
        idleUntil(edit::isFinishing);
        // Passing the edit result back makes details reload, which the title wait below observes.
        returnResult(edit, details);
        RecyclerView people = details.findViewById(R.id.rv_meeting_list);
        idleUntil(() -> text(details, R.id.tv_meeting_name).equals("Retro with Bob"));
        assertEquals(Arrays.asList("You", BOB_NAME), rows(people, R.id.tv_title));
        Store.Meeting stored = backend.getStore().meetings.get(id);
        assertEquals(BOB, stored.presenter);
        assertTrue(stored.participants.contains(BOB));
    }


    @Test
    public void creatorCancelsMeetingAndMessagesAnotherOrganiser() {
        int own = meeting(ALICE, "Cancel me", at(1, 8, 0));
        int bobs = meeting(BOB, "Bob's demo", at(1, 12, 0));
        invite(bobs, "alice@example.com");
        HomeActivity home = homeOnMeetings();
        RecyclerView upcoming = home.findViewById(R.id.upcoming_meeting_recycler_view);
        idleUntil(() -> rows(upcoming, R.id.meeting_title).size() == 2);
        // Alice's meeting at 08:00 is the first row and Bob's at 12:00 the second, as the cancel
        // below confirms.
        View ownRow = upcoming.getChildAt(0);
        View bobsRow = upcoming.getChildAt(1);
        // Her own row hides the message icon; Bob's row hides the not-available icon.
        assertEquals(View.GONE, ownRow.findViewById(R.id.iv_message).getVisibility());
        assertEquals(View.GONE, bobsRow.findViewById(R.id.iv_not_available).getVisibility());

        // Messaging the organiser opens MessageActivity with Bob as the Contact extra.
        bobsRow.findViewById(R.id.iv_message).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        Contact organiser = chat.getParcelableExtra(MessageActivity.EXTRA_USER_DATA);
        assertEquals(BOB, organiser.getPkAccount());
        assertEquals(BOB_NAME, organiser.getName());

        ownRow.findViewById(R.id.iv_not_available).performClick();
        // The cancel needs the positive button of a confirmation dialog before the meeting is
        // removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows(upcoming, R.id.meeting_title).size() == 1);
        assertEquals(Arrays.asList("Bob's demo"), rows(upcoming, R.id.meeting_title));
        assertFalse(backend.getStore().meetings.containsKey(own));

        // A meeting that is gone: details say so.
        Robolectric.buildActivity(MeetingDetailsActivity.class, MeetingDetailsActivity.getStartIntent(context, String.valueOf(own))).setup();
        idleUntil(() -> "Meeting not found".equals(ShadowToast.getTextOfLatestToast()));
    }


    @Test
    public void presenterLaunchesMeetingSeesTilesUsesControlsAndEnds() {
        int id = meeting(ALICE, "Launch", at(1, 10, 0));
        invite(id, "bob@example.com");
        MeetingDetailsActivity details = details(id);
        // Launching as presenter marks the meeting active in the store before the stream appears.
        MeetingStartActivity meeting = join(details).get();
        assertTrue(backend.getStore().meetings.get(id).active);

        Peer bob = new Peer(backend.getStore().meetings.get(id).sessionId);
        // Bob's session should receive exactly Alice's published stream.
        idleUntil(() -> bob.streams.size() == 1);
        Stream alice = bob.streams.get(0);
        assertEquals(ALICE_NAME, alice.getName());
        bob.session.publish(new Publisher.Builder(context).name(BOB_NAME).build());
        ViewGroup firstTile = meeting.findViewById(R.id.fl_one);
        // The first tile holds two children once Bob's stream is shown: his video view and a
        // TextView with his name.
        idleUntil(() -> firstTile.getChildCount() == 2);
        assertEquals(BOB_NAME, ((TextView) firstTile.getChildAt(1)).getText().toString());
        // The title counts both people in the call.
        assertEquals("2 in Call | ", text(meeting, R.id.tv_title_second));

        assertTrue(alice.hasAudio());
        meeting.findViewById(R.id.iv_audio_mute).performClick();
        // Mute turns Alice's audio off; her video starts off and the next button turns it on.
        assertFalse(alice.hasAudio());
        assertFalse(alice.hasVideo());
        meeting.findViewById(R.id.iv_publisher_video_on_off).performClick();
        assertTrue(alice.hasVideo());
        meeting.findViewById(R.id.iv_screenshare).performClick();
        // Screen sharing is announced as a signal carrying Alice's stream id.
        idleUntil(() -> bob.signals.contains("KEY_SCREEN_SHARING_ON_BY_APP " + alice.getStreamId()));

        meeting.findViewById(R.id.iv_stop_meeting).performClick();
        // Stopping signals the other side that the presenter left, finishes the screen, then marks
        // the meeting inactive in the backend.
        idleUntil(() -> bob.signals.contains("KEY_PRESENTER_DISCONNECTED DISCONNECTED"));
        assertTrue(meeting.isFinishing());
        idleUntil(() -> !backend.getStore().meetings.get(id).active);
    }

    @Test
    public void joinIsOfferedOnlyOnceActiveAndPresentersEndSendsViewersOut() {
        int id = meeting(BOB, "Bob presents", at(1, 10, 0));
        invite(id, "alice@example.com");
        MeetingDetailsActivity waiting = details(id);
        // Alice did not create Bob's meeting, so edit is hidden for her.
        assertEquals(View.GONE, waiting.findViewById(R.id.tv_edit).getVisibility());
        waiting.findViewById(R.id.btn_join).performClick();
        assertEquals(context.getString(R.string.meeting_not_started), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // A refused join sends no push to the organiser.
        assertTrue(backend.takePushes(BOB).isEmpty());

        String sessionId = backend.getStore().meetings.get(id).sessionId;
        // Bob joins through the API with flag "1" and publishes, which makes the meeting joinable
        // for Alice.
        assertNull(execute(new JoinMeetingApiCall(String.valueOf(BOB), String.valueOf(id), "1", sessionId)));
        Peer bob = new Peer(sessionId);
        bob.session.publish(new Publisher.Builder(context).name(BOB_NAME).build());
        MeetingDetailsActivity details = details(id);
        // For a viewer the join button reads JOIN, not the presenter's launch label.
        assertEquals("JOIN", text(details, R.id.btn_join));
        MeetingStartActivity meeting = join(details).get();
        ViewGroup firstTile = meeting.findViewById(R.id.fl_one);
        idleUntil(() -> firstTile.getChildCount() == 2);
        // Screen share is hidden for viewers.
        assertEquals(View.GONE, meeting.findViewById(R.id.iv_screenshare).getVisibility());

        // Bob sends the same presenter-disconnected signal the presenter's stop button sends,
        // which ends Alice's meeting with a toast.
        bob.session.sendSignal("KEY_PRESENTER_DISCONNECTED", "DISCONNECTED");
        idleUntil(meeting::isFinishing);
        assertEquals(context.getString(R.string.str_presenter_ended_meeting), ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void chatInsideMeetingGoesBothWaysBySignalsAndEndsWithTheMeeting() {
        int id = meeting(ALICE, "Chatty", at(1, 10, 0));
        ActivityController<MeetingStartActivity> first = join(details(id));
        MeetingStartActivity meeting = first.get();
        Peer bob = new Peer(backend.getStore().meetings.get(id).sessionId);
        idleUntil(() -> bob.streams.size() == 1);
        View badge = meeting.findViewById(R.id.rl_batch_icon);
        assertEquals(View.GONE, badge.getVisibility());
        // The payload uses the same separator and field order as Alice's outgoing message checked
        // below: sender key, sender name, text, timestamp, then one more field.
        bob.session.sendSignal("KEY_MESSAGE", "102#1234321@#Bob#1234321@#Hello Alice#1234321@#1700000000000#1234321@#0#1234321@#");
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);

        badge.performClick();
        // The controller is kept so the chat can be paused, stopped and destroyed by hand later.
        ActivityController<MeetingChatActivity> chat = followStartedController();
        RecyclerView list = chat.get().findViewById(R.id.rv_meeting_chat_list);
        assertEquals(Arrays.asList("Hello Alice"), rows(list, R.id.txt_chat_text));
        ((TextView) chat.get().findViewById(R.id.edit_message)).setText("Hi Bob");
        chat.get().findViewById(R.id.imgbtn_send).performClick();
        idleUntil(() -> rows(list, R.id.txt_chat_text).size() == 2);
        // Bob's received message comes first, then Alice's own, shown as "You".
        assertEquals(Arrays.asList("Bob", "You"), rows(list, R.id.txt_name));
        assertTrue(bob.signals.get(bob.signals.size() - 1).startsWith("KEY_MESSAGE 101#1234321@#" + ALICE_NAME + "#1234321@#Hi Bob#1234321@#"));

        // Two unread messages, then Alice leaves: the next meeting's chat and badge start empty.
        chat.get().finish();
        chat.pause().stop().destroy();
        returnResult(chat.get(), meeting);
        bob.session.sendSignal("KEY_MESSAGE", "102#1234321@#Bob#1234321@#One#1234321@#1700000000001#1234321@#0#1234321@#");
        bob.session.sendSignal("KEY_MESSAGE", "102#1234321@#Bob#1234321@#Two#1234321@#1700000000002#1234321@#0#1234321@#");
        // The badge counts the two unread messages.
        idleUntil(() -> "2".equals(text(meeting, R.id.tv_batch_text)));
        meeting.findViewById(R.id.iv_stop_meeting).performClick();
        // Destroying the first meeting screen after stopping must clear its chat, so the next
        // meeting's badge starts hidden.
        first.pause().stop().destroy();
        int next = meeting(ALICE, "Quiet", at(1, 11, 0));
        MeetingStartActivity second = join(details(next)).get();
        assertEquals(View.GONE, second.findViewById(R.id.rl_batch_icon).getVisibility());
        Peer bobAgain = new Peer(backend.getStore().meetings.get(next).sessionId);
        idleUntil(() -> bobAgain.streams.size() == 1);
        bobAgain.session.sendSignal("KEY_MESSAGE", "102#1234321@#Bob#1234321@#Welcome#1234321@#1700000000003#1234321@#0#1234321@#");
        idleUntil(() -> second.findViewById(R.id.rl_batch_icon).getVisibility() == View.VISIBLE);
        // The count is 1, not 3, so the earlier meeting's unread messages did not carry over.
        assertEquals("1", text(second, R.id.tv_batch_text));
        second.findViewById(R.id.rl_batch_icon).performClick();
        MeetingChatActivity secondChat = followStartedActivity();
        assertEquals(Arrays.asList("Welcome"), rows(secondChat.findViewById(R.id.rv_meeting_chat_list), R.id.txt_chat_text));
    }


    @Test
    public void joinPushIsAToastInForegroundElseANotificationOpeningMeetings() {
        int id = meeting(ALICE, "Push", at(1, 10, 0));
        String sessionId = backend.getStore().meetings.get(id).sessionId;
        // Two joins by Bob with flag "0" produce two pushes for Alice, each of push type "9".
        assertNull(execute(new JoinMeetingApiCall(String.valueOf(BOB), String.valueOf(id), "0", sessionId)));
        assertNull(execute(new JoinMeetingApiCall(String.valueOf(BOB), String.valueOf(id), "0", sessionId)));
        List<Map<String, String>> pushes = backend.takePushes(ALICE);
        assertEquals(2, pushes.size());
        assertEquals("9", pushes.get(0).get("pushType"));

        setForeground(true);
        // In the foreground the push becomes only a toast naming who joined which meeting.
        receive(pushes.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BOB_NAME + " joined the meeting Push", ShadowToast.getTextOfLatestToast());

        setForeground(false);
        receive(pushes.get(1));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // In the background the same kind of push posts exactly one notification.
        assertEquals(1, notifications.size());
        Intent[] tap = shadowOf(notifications.get(0).contentIntent).getSavedIntents();
        // The last saved intent of the notification opens home on page 3, the meetings tab that
        // homeOnMeetings also selects.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap[tap.length - 1]).setup().get();
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager_home)).getCurrentItem());
    }

    // ---- ScheduledMeetingActivity, MeetingListActivity ----

    @Test
    public void scheduledAndListScreensShowTheUsersMeetingsAndOpenDetails() {
        // Today, tomorrow and a week ago at noon split across the today, upcoming and past lists.
        meeting(ALICE, "Today", at(0, 12, 0));
        meeting(ALICE, "Tomorrow", at(1, 12, 0));
        meeting(ALICE, "Last week", at(-7, 12, 0));
        ScheduledMeetingActivity scheduled = Robolectric.buildActivity(ScheduledMeetingActivity.class).setup().get();
        RecyclerView today = scheduled.findViewById(R.id.today_meeting_recycler_view);
        RecyclerView upcoming = scheduled.findViewById(R.id.upcoming_meeting_recycler_view);
        RecyclerView past = scheduled.findViewById(R.id.past_meeting_recycler_view);
        idleUntil(() -> rows(today, R.id.meeting_title).size() == 1);
        assertEquals(Arrays.asList("Today"), rows(today, R.id.meeting_title));
        assertEquals(Arrays.asList("Tomorrow"), rows(upcoming, R.id.meeting_title));
        assertEquals(Arrays.asList("Last week"), rows(past, R.id.meeting_title));

        MeetingListActivity list = Robolectric.buildActivity(MeetingListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_meetings_list);
        // MeetingListActivity shows all three of Alice's meetings in one list; the second row is
        // tomorrow's.
        idleUntil(() -> rows(rows, R.id.tv_meeting_name).size() == 3);
        rows.getChildAt(1).performClick();
        MeetingDetailsActivity details = followStartedActivity();
        idleUntil(() -> text(details, R.id.tv_meeting_name).equals("Tomorrow"));
    }

    // ---- helpers ----

    /** Today plus days, at the local hour and minute. */
    private static long at(int days, int hour, int minute) {
        // Uses local time: the day is added first, then the time is set and seconds and
        // milliseconds are zeroed, so at(1, 10, 30) is tomorrow at 10:30:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Creates a meeting as the account would through CreateMeetingActivity. */
    private CreateMeetingApiCall create(int creator, String name, long start) {
        String pk = String.valueOf(creator);
        // The creator's key fills three account arguments, which makes the creator the presenter
        // as the tests expect; the end is 0 and the description is "Agenda of " plus the name.
        CreateMeetingApiCall call = new CreateMeetingApiCall("0", pk, name, pk, pk, "", "", start, 0, "Agenda of " + name);
        assertNull(execute(call));
        return call;
    }

    private int meeting(int creator, String name, long start) {
        // The meeting id comes back as a string and is parsed for the store lookups.
        return Integer.parseInt(create(creator, name, start).getMeetingResult().getMeetingId());
    }

    private void invite(int meetingId, String... emails) {
        // Invites by email only, with an empty contact list.
        assertNull(execute(new AddParticipantsApiCall(String.valueOf(meetingId), new ArrayList<>(Arrays.asList(emails)),
                new ArrayList<Contact>(), "", "0")));
    }

    private HomeActivity homeOnMeetings() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tablayout_home)).getTabAt(3).select();
        idleUntil(() -> home.findViewById(R.id.upcoming_meeting_recycler_view) != null);
        return home;
    }

    private MeetingDetailsActivity details(int meetingId) {
        MeetingDetailsActivity details = Robolectric.buildActivity(MeetingDetailsActivity.class,
                MeetingDetailsActivity.getStartIntent(context, String.valueOf(meetingId))).setup().get();
        // Waits for the name to be filled in, which shows the details load has finished.
        idleUntil(() -> text(details, R.id.tv_meeting_name).length() > 0);
        return details;
    }

    private ActivityController<MeetingStartActivity> join(MeetingDetailsActivity details) {
        details.findViewById(R.id.btn_join).performClick();
        ActivityController<MeetingStartActivity> meeting = followStartedController();
        // The join is complete once the singleton reports a non-empty publisher stream id.
        idleUntil(() -> !OpenTokMeeting.getInstance().getPublisherStreamId().isEmpty());
        return meeting;
    }

    /** Hands a finished activity's result to the one that started it. */
    private static void returnResult(Activity finished, Activity caller) {
        // The finished activity's own intent serves as the request, with its result code and data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private void pickDate(Activity activity, long day) {
        activity.findViewById(R.id.tv_date).performClick();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePickerDialog expects, so they pass through
        // unchanged.
        dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the picker's callbacks so the chosen value reaches the form before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickTime(Activity activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the rows' views with the given id, as laid out on a phone-sized screen. */
    private static List<String> rows(RecyclerView list, int id) {
        // An exact 480x1600 measure and layout makes the RecyclerView create its visible children;
        // only laid-out children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Children without a view of that id, such as rows of another type, are skipped.
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item in the primary clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = context.getPackageName();
        // IMPORTANCE_CACHED stands for a background process; the list holds only this app's
        // process.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
    }

    private static void receive(Map<String, String> push) {
        // A freshly created service instance handles each push as a data message.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(push).build());
    }

    /** Bob inside a meeting: a session of the same id in the OpenTok stand-in. */
    private class Peer implements Session.SessionListener, Session.SignalListener {
        /**
         * The second participant's connection to the same meeting session.
         */
        final Session session;
        final List<Stream> streams = new ArrayList<>();
        /**
         * Each received signal is stored as "type data", the form the assertions match.
         */
        final List<String> signals = new ArrayList<>();

        Peer(String sessionId) {
            session = new Session.Builder(context, BackendServer.CALL_API_KEY, sessionId).build();
            session.setSessionListener(this);
            session.setSignalListener(this);
            // Connecting with its own token lets this session see Alice's stream and signals.
            session.connect("token-bob");
        }

        @Override
        public void onStreamReceived(Session session, Stream stream) {
            streams.add(stream);
        }

        @Override
        public void onStreamDropped(Session session, Stream stream) {
            streams.remove(stream);
        }

        @Override
        public void onSignalReceived(Session session, String type, String data, Connection connection) {
            signals.add(type + " " + data);
        }

        @Override
        public void onConnected(Session session) {
        }

        @Override
        public void onDisconnected(Session session) {
        }

        @Override
        public void onError(Session session, OpentokError error) {
        }
    }
}
