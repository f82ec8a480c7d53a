package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The group endpoints under api/v5/Profile/: the user's group list, private groups (create, change
 * members, delete) and leaving a group. Members are the Store.Group member sets; a private group's
 * admin is the user who created it.
 */
class GroupsApi {

    private static final String PROFILE = "/api/v5/Profile/";

    private final Store store;

    GroupsApi(BackendServer server, Store store) {
        this.store = store;
        server.route(PROFILE + "iaGetAllGroup", this::getAllGroup);
        server.route(PROFILE + "iaCreatePrivateGroup", this::createPrivateGroup);
        server.route(PROFILE + "iaLeaveGroup", this::leaveGroup);
        server.route(PROFILE + "iaDeleteGroup", this::deleteGroup);
    }

    /** All groups of the user, agency groups (home first) then private ones, with their members. */
    private Map<String, Object> getAllGroup(JsonObject body) {
        Store.User user = store.users.get(BackendServer.number(body, "pkAccount"));
        if (user == null) {
            return BackendServer.reply(2056, "Unknown account");
        }
        List<Store.Group> groups = store.groupsOf(user, true);
        groups.addAll(store.groupsOf(user, false));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Group group : groups) {
            Map<String, Object> json = BackendServer.group(group);
            json.put("adminPkAccount", group.admin == 0 ? "" : String.valueOf(group.admin));
            List<Map<String, Object>> users = new ArrayList<>();
            for (int pk : group.members) {
                users.add(member(store.users.get(pk)));
            }
            json.put("user", users);
            list.add(json);
        }
        return BackendServer.reply(2055, "Groups", list);
    }

    /**
     * gAccountId "0" creates a private group of the admin and the listed users; another id sets
     * the name and members of that group, which only its admin may do. isRemove "1" drops the
     * members not listed.
     */
    private Map<String, Object> createPrivateGroup(JsonObject body) {
        Store.User admin = store.users.get(BackendServer.number(body, "adminPkAccount"));
        String name = BackendServer.text(body, "gName");
        if (admin == null || name.isEmpty()) {
            return BackendServer.reply(3051, "A group name and its admin are required");
        }
        Store.Group group;
        String message;
        if (BackendServer.number(body, "gAccountId") == 0) {
            group = new Store.Group();
            group.pkAccount = store.nextId();
            group.agency = false;
            group.admin = admin.pkAccount;
            store.groups.put(group.pkAccount, group);
            message = "Private group created";
        } else {
            group = store.groups.get(BackendServer.number(body, "gAccountId"));
            if (group == null || group.agency || group.admin != admin.pkAccount) {
                return BackendServer.reply(3051, "Only the admin can change this group");
            }
            if (BackendServer.text(body, "isRemove").equals("1")) {
                group.members.clear();
            }
            message = "Private group updated";
        }
        group.name = name;
        group.members.add(admin.pkAccount);
        JsonArray accounts = body.has("pkAccounts") ? body.getAsJsonArray("pkAccounts") : new JsonArray();
        for (JsonElement account : accounts) {
            int pk = BackendServer.number(account.getAsJsonObject(), "pkAccount");
            if (store.users.containsKey(pk)) {
                group.members.add(pk);
            }
        }
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("pkAccount", group.pkAccount);
        contact.put("name", group.name);
        contact.put("imageURL", group.imageURL);
        contact.put("isGroup", 1);
        contact.put("isAgencyGroup", "N");
        contact.put("adminPkAccount", String.valueOf(group.admin));
        return BackendServer.reply(2051, message, contact);
    }

    /**
     * Takes the user out of the group and answers with their home agency group. The last agency
     * group cannot be left, as every account needs one. An admin who leaves hands the group to
     * the next member; a group nobody is left in goes.
     */
    private Map<String, Object> leaveGroup(JsonObject body) {
        Store.User user = store.users.get(BackendServer.number(body, "pkAccount"));
        Store.Group group = store.groups.get(BackendServer.number(body, "groupPkAccount"));
        if (user == null || group == null || !group.members.contains(user.pkAccount)) {
            return BackendServer.reply(3062, "You are not a member of this group");
        }
        if (group.agency && store.groupsOf(user, true).size() == 1) {
            return BackendServer.reply(3062, "You cannot leave your only agency group");
        }
        group.members.remove(user.pkAccount);
        if (group.members.isEmpty() && !group.agency) {
            store.groups.remove(group.pkAccount);
        } else if (group.admin == user.pkAccount) {
            group.admin = group.members.iterator().next();
        }
        if (user.homeGroup == group.pkAccount) {
            user.homeGroup = store.groupsOf(user, true).get(0).pkAccount;
        }
        return BackendServer.reply(2062, "You left " + group.name, BackendServer.group(store.groups.get(user.homeGroup)));
    }

    /** The admin deletes a private group; every other member gets push 2 for it. */
    private Map<String, Object> deleteGroup(JsonObject body) {
        Store.User user = store.users.get(BackendServer.number(body, "pkAccount"));
        Store.Group group = store.groups.get(BackendServer.number(body, "groupPkAccount"));
        if (user == null || group == null || group.agency || group.admin != user.pkAccount) {
            return BackendServer.reply(3062, "Only the admin can delete this group");
        }
        store.groups.remove(group.pkAccount);
        for (int pk : group.members) {
            if (pk != user.pkAccount) {
                Map<String, String> push = new LinkedHashMap<>();
                push.put("pkAccount", String.valueOf(group.pkAccount));
                push.put("name", group.name);
                push.put("imageURL", group.imageURL);
                push.put("message", group.name + " has been deleted");
                push.put("isGroup", "1");
                push.put("gOneWay", group.oneWay ? "Y" : "N");
                push.put("isAgencyGroup", "N");
                store.push(pk, 2, push);
            }
        }
        return BackendServer.reply(2062, group.name + " deleted", BackendServer.group(store.groups.get(user.homeGroup)));
    }

    /** model.Contact of a group member. */
    private static Map<String, Object> member(Store.User user) {
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("pkAccount", user.pkAccount);
        contact.put("name", user.name);
        contact.put("imageURL", user.imageURL);
        contact.put("emailId", user.email);
        return contact;
    }
}
