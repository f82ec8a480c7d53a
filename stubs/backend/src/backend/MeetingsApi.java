package backend;

import static backend.BackendServer.number;
import static backend.BackendServer.reply;
import static backend.BackendServer.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The Meeting endpoints (api/v5/Meeting/): scheduled meetings with a creator, a presenter and
 * participants, each with its own OpenTok session id. All request values come raw (no Base64).
 * A meeting is active from the presenter's join until the presenter ends it.
 */
class MeetingsApi {

    private static final String MEETING = "/api/v5/Meeting/";

    private final BackendServer server;
    private final Store store;
    private int lastMeetingId;

    MeetingsApi(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        server.route(MEETING + "iaGetMeetingList", this::meetingList);
        server.route(MEETING + "iaCreateMeeting", this::createMeeting);
        server.route(MEETING + "iaAddMeetingMember", this::addMember);
        server.route(MEETING + "iaGetMeetingDetailsForApp", this::details);
        server.route(MEETING + "iaCancelMeeting", this::cancel);
        server.route(MEETING + "iaJoinMeeting", this::join);
        server.route(MEETING + "AsyncEndMeeting", this::end);
    }

    /** The meetings the account created, presents or was invited to. */
    private Map<String, Object> meetingList(JsonObject body) {
        int pk = number(body, "pkAccount");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Meeting meeting : store.meetings.values()) {
            if (members(meeting).contains(pk)) {
                Store.User presenter = store.users.get(meeting.presenter);
                Store.User creator = store.users.get(meeting.creator);
                Map<String, Object> row = summary(meeting);
                row.put("MeetingPresenterName", presenter.name);
                row.put("MeetingPresenterEmail", presenter.email);
                row.put("MeetingOrgnizerName", creator.name);
                row.put("MeetingOrgnizerEmail", creator.email);
                list.add(row);
            }
        }
        return reply(2097, "Meeting list", list);
    }

    /** PkMeeting "0" creates a meeting; any other id edits that meeting. */
    private Map<String, Object> createMeeting(JsonObject body) {
        long start = parseLong(text(body, "MeetingStartDateApp"));
        if (text(body, "MeetingName").isEmpty() || start <= 0) {
            return reply(1004, "Meeting name and start time are required");
        }
        if (!store.users.containsKey(number(body, "PresenterId"))) {
            return reply(1004, "Unknown presenter");
        }
        Store.Meeting meeting;
        if (text(body, "PkMeeting").equals("0")) {
            Store.User creator = store.users.get(number(body, "CreatorId"));
            if (creator == null) {
                return reply(1004, "Unknown account");
            }
            meeting = new Store.Meeting();
            meeting.pkMeeting = ++lastMeetingId;
            meeting.creator = creator.pkAccount;
            meeting.sessionId = "meeting-" + UUID.randomUUID();
            meeting.apiKey = BackendServer.CALL_API_KEY;
            store.meetings.put(meeting.pkMeeting, meeting);
        } else {
            meeting = store.meetings.get(number(body, "PkMeeting"));
            if (meeting == null) {
                return reply(2096, "Meeting not found");
            }
        }
        meeting.name = text(body, "MeetingName");
        meeting.description = text(body, "MeetingDescription");
        meeting.presenter = number(body, "PresenterId");
        meeting.start = start;
        meeting.end = parseLong(text(body, "MeetingEndDateApp"));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("PkMeeting", meeting.pkMeeting);
        data.put("mName", meeting.name);
        data.put("ApiKey", meeting.apiKey);
        data.put("SessionId", meeting.sessionId);
        data.put("mMeetingPresenterId", meeting.presenter);
        data.put("mCreatorId", meeting.creator);
        data.put("mStartTime", text(body, "MeetingStartDate"));
        data.put("mEndTime", text(body, "MeetingEndDate"));
        data.put("mStartTimeStampForApp", String.valueOf(meeting.start));
        data.put("mEndTimeStampForApp", String.valueOf(meeting.end));
        data.put("MeetingUrl", meetingUrl());
        return reply(1003, "Meeting saved", data);
    }

    /**
     * Sets the participants to the accounts sent (edit mode sends the whole list). An e-mail of an
     * account adds that account; other e-mails are kept as invited guests.
     */
    private Map<String, Object> addMember(JsonObject body) {
        Store.Meeting meeting = store.meetings.get(number(body, "PkMeeting"));
        if (meeting == null) {
            return reply(2096, "Meeting not found");
        }
        meeting.participants.clear();
        for (JsonElement id : array(body, "ParticipantIds")) {
            int pk = BackendServer.parse(id.getAsString());
            if (store.users.containsKey(pk)) {
                meeting.participants.add(pk);
            }
        }
        for (JsonElement email : array(body, "EmailIds")) {
            Store.User user = store.userByEmail(email.getAsString().trim());
            if (user != null) {
                meeting.participants.add(user.pkAccount);
            } else {
                meeting.invitedEmails.add(email.getAsString().trim());
            }
        }
        return reply(1005, "Participants added");
    }

    /** model.MeetingModel: userDetail lists the creator, the presenter and the participants. */
    private Map<String, Object> details(JsonObject body) {
        Store.Meeting meeting = store.meetings.get(number(body, "PkMeeting"));
        if (meeting == null) {
            return reply(2096, "Meeting not found");
        }
        Map<String, Object> data = summary(meeting);
        data.put("PkAccount", number(body, "PkAccount"));
        data.put("ApiKey", meeting.apiKey);
        data.put("MeetingDescription", meeting.description);
        List<Map<String, Object>> users = new ArrayList<>();
        for (int pk : members(meeting)) {
            Store.User user = store.users.get(pk);
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("name", user.name);
            detail.put("imageURL", user.imageURL);
            detail.put("pkAccount", user.pkAccount);
            users.add(detail);
        }
        data.put("userDetail", users);
        return reply(2098, "Meeting details", data);
    }

    /** The app only cancels as the creator (IsCreator "1") and sends no account. */
    private Map<String, Object> cancel(JsonObject body) {
        if (store.meetings.remove(number(body, "PkMeeting")) == null) {
            return reply(2096, "Meeting not found");
        }
        return reply(1007, "Meeting cancelled");
    }

    /**
     * A token for the meeting's session. The presenter's join makes the meeting active; anyone
     * else's join leaves push 9 for the creator.
     */
    private Map<String, Object> join(JsonObject body) {
        Store.Meeting meeting = store.meetings.get(number(body, "PkMeeting"));
        Store.User user = store.users.get(number(body, "PkAccount"));
        if (meeting == null || user == null) {
            return reply(2096, "Meeting not found");
        }
        if (user.pkAccount == meeting.presenter) {
            meeting.active = true;
        }
        if (user.pkAccount != meeting.creator) {
            Map<String, String> push = new LinkedHashMap<>();
            push.put("pkAccount", String.valueOf(user.pkAccount));
            push.put("name", user.name);
            push.put("imageURL", user.imageURL);
            push.put("message", user.name + " joined the meeting " + meeting.name);
            store.push(meeting.creator, 9, push);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("Token", "token-" + user.pkAccount + "-" + UUID.randomUUID());
        return reply(1001, "Joined the meeting", data);
    }

    /** The presenter's end makes the meeting inactive; anyone else just leaves. */
    private Map<String, Object> end(JsonObject body) {
        Store.Meeting meeting = store.meetings.get(number(body, "PkMeeting"));
        if (meeting == null) {
            return reply(2096, "Meeting not found");
        }
        if (number(body, "PkAccount") == meeting.presenter) {
            meeting.active = false;
        }
        return reply(1002, "Meeting disconnected");
    }

    /** The fields the list and the details share, under the app's keys. */
    private Map<String, Object> summary(Store.Meeting meeting) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("PkMeeting", meeting.pkMeeting);
        json.put("MeetingName", meeting.name);
        json.put("IsMeetingActive", meeting.active ? 1 : 0);
        json.put("MeetingUrl", meetingUrl());
        json.put("SessionId", meeting.sessionId);
        json.put("MeetingPresenterId", meeting.presenter);
        json.put("MeetingCreatorId", meeting.creator);
        json.put("MeetingStartTimeStamp", String.valueOf(meeting.start));
        json.put("MeetingEndTimeStamp", String.valueOf(meeting.end));
        return json;
    }

    /** Creator, presenter, then participants, each once. */
    private static Set<Integer> members(Store.Meeting meeting) {
        Set<Integer> members = new LinkedHashSet<>();
        members.add(meeting.creator);
        members.add(meeting.presenter);
        members.addAll(meeting.participants);
        return members;
    }

    /** The guest link; the app appends "ScAc=0&IsPub=0&Nm=Guest&ScMi=" + the meeting id. */
    private String meetingUrl() {
        return server.getBaseUrl() + "InitiateMeeting.aspx?";
    }

    private static JsonArray array(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonArray() ? body.getAsJsonArray(key) : new JsonArray();
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
