package backend;

import static backend.BackendServer.number;
import static backend.BackendServer.reply;
import static backend.BackendServer.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Secured contacts and connect requests (api/v5/Profile). Each user has their own list of
 * others (Store.contacts); a connect request is an entry of the requester with requestStatus 2
 * until the other accepts (both become connected, push 4) or rejects it (the entry goes, push 4).
 */
class ContactsApi {

    private static final String PROFILE = "/api/v5/Profile/";

    private final Store store;

    ContactsApi(BackendServer server, Store store) {
        this.store = store;
        server.route(PROFILE + "iaGetSecuredContacts", body -> contactList(body, false));
        server.route(PROFILE + "iaGetFavoriteContacts", body -> contactList(body, true));
        server.route(PROFILE + "iaAddFavorite", this::addFavorite);
        server.route(PROFILE + "iaBlockUnblockUser", this::blockUnblock);
        server.route(PROFILE + "iaDeleteSecuredContect", this::delete);
        server.route(PROFILE + "iaAddSecuredContacts", this::addSecuredContact);
        server.route(PROFILE + "iaGlobleSearch", this::search);
        server.route(PROFILE + "iaSendConnectRequest", this::sendRequest);
        server.route(PROFILE + "iaGetPendingContacts", this::pending);
        server.route(PROFILE + "iaAcceptRejectRequest", this::acceptReject);
        server.route(PROFILE + "iaGetPendingBadgeCount", this::pendingCount);
    }

    /** All of the user's contacts, or only the favourites: 2023 with the list, 2024 when none. */
    private Map<String, Object> contactList(JsonObject body, boolean favorites) {
        int me = number(body, "pkAccount");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Integer, Store.Contact> entry : store.contacts.getOrDefault(me, new LinkedHashMap<>()).entrySet()) {
            if (!favorites || entry.getValue().favorite) {
                list.add(contact(store.users.get(entry.getKey()), entry.getValue().requestStatus, entry.getValue()));
            }
        }
        return list.isEmpty() ? reply(2024, "No contacts found") : reply(2023, "Contacts", list);
    }

    private Map<String, Object> addFavorite(JsonObject body) {
        Store.Contact contact = store.contact(number(body, "pkAccount"), number(body, "fPkAccount"));
        if (contact == null) {
            return reply(2059, "This user is not in your contacts");
        }
        contact.favorite = text(body, "isFavorite").equals("1");
        return reply(2057, contact.favorite ? "Added to favorites" : "Removed from favorites");
    }

    /** unblockStatus "N" blocks, "Y" unblocks. 2046 (not a contact) is silent in the app. */
    private Map<String, Object> blockUnblock(JsonObject body) {
        Store.Contact contact = store.contact(number(body, "pkAccount"), number(body, "pkAccountBlocked"));
        if (contact == null) {
            return reply(2046, "This user is not in your contacts");
        }
        contact.blocked = text(body, "unblockStatus").equals("N");
        return contact.blocked ? reply(2044, "User blocked") : reply(2045, "User unblocked");
    }

    /** Removes the other from the user's list only; a request still pending is withdrawn. */
    private Map<String, Object> delete(JsonObject body) {
        Map<Integer, Store.Contact> list = store.contacts.get(number(body, "pkAccount"));
        if (list == null || list.remove(number(body, "deletePkAccount")) == null) {
            return reply(2059, "This user is not in your contacts");
        }
        return reply(2063, "Contact deleted");
    }

    /** Adds a user, by pk (othersPkAccount) or by email, to the caller's contacts as connected. */
    private Map<String, Object> addSecuredContact(JsonObject body) {
        Store.User me = store.users.get(number(body, "pkAccount"));
        Store.User other = text(body, "emailId").isEmpty() ? store.users.get(number(body, "othersPkAccount"))
                : store.userByEmail(text(body, "emailId"));
        if (me == null || other == null || other == me) {
            return reply(2031, "No user found");
        }
        store.addContact(me.pkAccount, other.pkAccount).requestStatus = 1;
        return reply(2026, other.name + " is added to your contacts");
    }

    /** Other users whose name, email or phone holds the text, with requestStatus as seen by the caller. */
    private Map<String, Object> search(JsonObject body) {
        int me = number(body, "pkAccount");
        String text = text(body, "searchText").toLowerCase();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (user.pkAccount != me && !text.isEmpty() && (user.name.toLowerCase().contains(text)
                    || user.email.contains(text) || (user.countryCode + user.phone).contains(text))) {
                list.add(contact(user, requestStatus(me, user.pkAccount), store.contact(me, user.pkAccount)));
            }
        }
        return list.isEmpty() ? reply(2064, "No user found") : reply(2065, "Users", list);
    }

    /** -1 none, 0 the other asked me, 1 connected, 2 I asked the other. */
    private int requestStatus(int me, int other) {
        Store.Contact mine = store.contact(me, other);
        if (mine != null) {
            return mine.requestStatus;
        }
        Store.Contact theirs = store.contact(other, me);
        return theirs != null && theirs.requestStatus == 2 ? 0 : -1;
    }

    private Map<String, Object> sendRequest(JsonObject body) {
        Store.User me = store.users.get(number(body, "pkAccount"));
        Store.User other = store.users.get(number(body, "otherspkaccount"));
        if (me == null || other == null || other == me) {
            return reply(2070, "No user found");
        }
        switch (requestStatus(me.pkAccount, other.pkAccount)) {
            case 0:
                return reply(2070, other.name + " has already sent you a request");
            case 1:
                return reply(2070, other.name + " is already in your contacts");
            case 2:
                return reply(2070, "Request already sent");
        }
        store.addContact(me.pkAccount, other.pkAccount).requestStatus = 2;
        store.push(other.pkAccount, 3, push(me, me.name + " wants to connect with you"));
        return reply(2066, "Request sent to " + other.name);
    }

    /** Requests sent to the user and not answered yet (2065, possibly empty). */
    private Map<String, Object> pending(JsonObject body) {
        int me = number(body, "pkAccount");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int requester : requesters(me)) {
            list.add(contact(store.users.get(requester), 0, null));
        }
        return reply(2065, "Pending requests", list);
    }

    private Map<String, Object> pendingCount(JsonObject body) {
        Map<String, Object> count = new LinkedHashMap<>();
        count.put("pendingRequestCount", requesters(number(body, "pkAccount")).size());
        return reply(2071, "Pending request count", count);
    }

    private List<Integer> requesters(int me) {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, Store.Contact>> owner : store.contacts.entrySet()) {
            Store.Contact contact = owner.getValue().get(me);
            if (contact != null && contact.requestStatus == 2) {
                list.add(owner.getKey());
            }
        }
        return list;
    }

    /** isAccepted "1": both become connected (2067); "0": the request goes (2068); 2069 none pending. */
    private Map<String, Object> acceptReject(JsonObject body) {
        Store.User me = store.users.get(number(body, "pkAccount"));
        Store.User requester = store.users.get(number(body, "othersPkAccount"));
        Store.Contact request = me == null || requester == null ? null : store.contact(requester.pkAccount, me.pkAccount);
        if (request == null || request.requestStatus != 2) {
            return reply(2069, "This request is no longer pending");
        }
        if (text(body, "isAccepted").equals("1")) {
            request.requestStatus = 1;
            store.addContact(me.pkAccount, requester.pkAccount).requestStatus = 1;
            store.push(requester.pkAccount, 4, push(me, me.name + " accepted your request"));
            return reply(2067, requester.name + " is added to your contacts");
        }
        store.contacts.get(requester.pkAccount).remove(me.pkAccount);
        store.push(requester.pkAccount, 4, push(me, me.name + " rejected your request"));
        return reply(2068, "Request rejected");
    }

    private static Map<String, String> push(Store.User from, String message) {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("pkAccount", String.valueOf(from.pkAccount));
        push.put("name", from.name);
        push.put("imageURL", from.imageURL);
        push.put("message", message);
        return push;
    }

    /** model.Contact of a user; entry holds the caller's favourite and block flags, if any. */
    private Map<String, Object> contact(Store.User user, int requestStatus, Store.Contact entry) {
        Store.Group home = store.groups.get(user.homeGroup);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("pkAccount", user.pkAccount);
        json.put("name", user.name);
        json.put("emailId", user.email);
        json.put("phone", user.phone);
        json.put("imageURL", user.imageURL);
        json.put("agencyName", home != null ? home.name : "");
        json.put("requestStatus", requestStatus);
        json.put("isFavorite", entry != null && entry.favorite ? 1 : 0);
        json.put("unblockStatus", entry != null && entry.blocked ? "N" : "Y");
        return json;
    }
}
