package backend;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory data of the stand-in backend. Users and groups share one id space (pkAccount), as the
 * app sends either kind of pk in the same fields. Later areas add their own maps beside these.
 */
public class Store {

    /** An account. password is the opaque string the app sends (Utils.getPassword output). */
    public static class User {
        public int pkAccount;
        public String email;
        public String password;
        public String name;
        public String countryCode = "";
        public String phone = "";
        public String imageURL = "";
        /** Profile fields the app edits through iaUpdateProfile. */
        public String title = "";
        public String status = "Online";
        /**
         * Do-not-disturb as iaDndActivate last set it: dndPermanent "1" is on now; dndType "1" is
         * on as scheduled, on dndDays ("1" Sunday to "7" Saturday) from dndStart to dndEnd (UTC
         * "HH:mm:ss.fffffff"); both "0" is off.
         */
        public String dndPermanent = "0";
        public String dndType = "0";
        public List<String> dndDays = new ArrayList<>();
        public String dndStart = "";
        public String dndEnd = "";
        public boolean verified;
        /** The agency group the user enrolled with; sent first in UserDetail.agncyGroup. */
        public int homeGroup;
        public final Set<String> deviceTokens = new LinkedHashSet<>();
    }

    /** A group. Agency groups are joined with code + password; private groups have neither. */
    public static class Group {
        public int pkAccount;
        public String name;
        public String code;
        public String password;
        public boolean agency = true;
        public String imageURL = "";
        /** The member who created a private group and may change or delete it; 0 for agency groups. */
        public int admin;
        /** A one-way group: the app shows no composer in its chat. */
        public boolean oneWay;
        public final Set<Integer> members = new LinkedHashSet<>();
    }

    /**
     * A call of the SecureTok endpoints. joined holds who got a token and is still in the call;
     * left holds who rejected, timed out or hung up.
     */
    public static class Call {
        public String sessionId;
        public String apiKey;
        public int caller;
        public boolean group;
        public boolean video;
        public boolean ended;
        /** When the caller last reported the call (UpdateCall), epoch ms. */
        public long updated;
        /** Everyone rung, groups expanded to their members. */
        public final Set<Integer> receivers = new LinkedHashSet<>();
        public final Set<Integer> joined = new LinkedHashSet<>();
        public final Set<Integer> left = new LinkedHashSet<>();
    }

    /**
     * A scheduled meeting of the Meeting endpoints. participants are accounts invited by pk or by
     * the e-mail of an account; invitedEmails are e-mails that belong to no account.
     */
    public static class Meeting {
        public int pkMeeting;
        public String name;
        public String description = "";
        public int creator;
        public int presenter;
        /** Start and end, epoch ms; the app always sends 0 for the end. */
        public long start;
        public long end;
        public String sessionId;
        public String apiKey;
        public boolean active;
        public final Set<Integer> participants = new LinkedHashSet<>();
        public final Set<String> invitedEmails = new LinkedHashSet<>();
    }

    /**
     * One user's entry for another in their secured contacts (owner → other). requestStatus 1 is
     * connected; 2 is a connect request the owner sent that the other has not answered yet.
     */
    public static class Contact {
        public int requestStatus = 1;
        public boolean favorite;
        public boolean blocked;
    }

    /**
     * A file or folder of the vault. parent is the id of the folder it is in, 0 for the owner's
     * root. sharedFolder marks each user's system folder "Shared" (FileModel.folderShare 1). data
     * holds the plain bytes of a file.
     */
    public static class VaultFile {
        public int id;
        public int owner;
        public int parent;
        public String name;
        public String type = "";
        public int mediaType;
        public int size;
        public boolean folder;
        public boolean sharedFolder;
        public long created;
        public long updated;
        public byte[] data;
    }

    /**
     * A vault item shared with one user, listed to them under their "Shared" folder. parent is the
     * share of the folder it came in (0 for what was shared itself), so each file of a shared
     * folder has its own id too. expiry is epoch seconds, "" for none.
     */
    public static class Share {
        public int id;
        public int recipient;
        public int file;
        public int parent;
        public String download = "N";
        public String forward = "N";
        public String expiry = "";
        public String message = "";
    }

    /** Shape of seed.json. */
    private static class Seed {
        List<Group> groups = new ArrayList<>();
        List<User> users = new ArrayList<>();
        String minAppVersion = "1.0";
        int disableBurn;
        int disablePrivateGroup;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    /** Calls by session id. */
    public final Map<String, Call> calls = new LinkedHashMap<>();
    /** Meetings by pkMeeting; a cancelled meeting is removed. */
    public final Map<Integer, Meeting> meetings = new LinkedHashMap<>();
    /** Emails and phone numbers received from address-book uploads (iaUploadContacts). */
    public final Set<String> addressBook = new LinkedHashSet<>();
    /** Secured contacts: owner pk → (other pk → entry). */
    public final Map<Integer, Map<Integer, Contact>> contacts = new LinkedHashMap<>();
    /** The vault by id, and what is shared with whom. */
    public final Map<Integer, VaultFile> files = new LinkedHashMap<>();
    public final List<Share> shares = new ArrayList<>();
    /** 1 while the administrator has private groups turned off (answers carry disablePrivateGroup). */
    public int disablePrivateGroup;
    /** 1 while the administrator has the Burn messages option turned off (answers carry disableBurn). */
    public int disableBurn;
    /** Requests whose CurrentAppVersion header is below this get HTTP 426 (update required). */
    public volatile String minAppVersion;
    private final Map<Integer, List<Map<String, String>>> pushes = new LinkedHashMap<>();
    private int lastId;

    /** Loads the seed from the classpath resource /seed.json. */
    public static Store fromClasspath() {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not on the classpath");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(reader, Seed.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads the seed from a file. */
    public static Store fromFile(Path path) throws java.io.IOException {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return new Store(new Gson().fromJson(reader, Seed.class));
        }
    }

    private Store(Seed seed) {
        minAppVersion = seed.minAppVersion;
        disableBurn = seed.disableBurn;
        disablePrivateGroup = seed.disablePrivateGroup;
        for (Group group : seed.groups) {
            groups.put(group.pkAccount, group);
            lastId = Math.max(lastId, group.pkAccount);
        }
        for (User user : seed.users) {
            user.email = user.email.toLowerCase();
            users.put(user.pkAccount, user);
            lastId = Math.max(lastId, user.pkAccount);
            Group home = groups.get(user.homeGroup);
            if (home != null) {
                home.members.add(user.pkAccount);
            }
        }
    }

    /** Next free pkAccount for a new user or group. */
    public int nextId() {
        return ++lastId;
    }

    public User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    public User userByPhone(String countryCode, String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone) && user.countryCode.equals(countryCode)) {
                return user;
            }
        }
        return null;
    }

    public Group agencyByCode(String code) {
        for (Group group : groups.values()) {
            if (group.agency && code.equalsIgnoreCase(group.code)) {
                return group;
            }
        }
        return null;
    }

    /** A device token belongs to one account at a time: the last one that registered it. */
    public void addToken(User user, String token) {
        if (token.isEmpty()) {
            return;
        }
        for (User other : users.values()) {
            other.deviceTokens.remove(token);
        }
        user.deviceTokens.add(token);
    }

    /** Groups of the user that are agency groups (home first) or private groups. */
    public List<Group> groupsOf(User user, boolean agency) {
        List<Group> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.agency == agency && group.members.contains(user.pkAccount)) {
                if (group.pkAccount == user.homeGroup) {
                    list.add(0, group);
                } else {
                    list.add(group);
                }
            }
        }
        return list;
    }

    /** The owner's entry for the other user, or null when the other is not in their contacts. */
    public Contact contact(int owner, int other) {
        Map<Integer, Contact> list = contacts.get(owner);
        return list == null ? null : list.get(other);
    }

    /** Adds (or returns) the owner's entry for the other user. */
    public Contact addContact(int owner, int other) {
        return contacts.computeIfAbsent(owner, k -> new LinkedHashMap<>()).computeIfAbsent(other, k -> new Contact());
    }

    /** True when either user has blocked the other. */
    public boolean blocked(int a, int b) {
        Contact ab = contact(a, b);
        Contact ba = contact(b, a);
        return ab != null && ab.blocked || ba != null && ba.blocked;
    }

    /** Queues a push for a user, as Firebase would deliver it: all values strings. */
    public synchronized void push(int pkAccount, int pushType, Map<String, String> data) {
        Map<String, String> message = new LinkedHashMap<>(data);
        message.put("pushType", String.valueOf(pushType));
        pushes.computeIfAbsent(pkAccount, k -> new ArrayList<>()).add(message);
    }

    /** Returns and forgets the pushes queued for a user, oldest first. */
    public synchronized List<Map<String, String>> takePushes(int pkAccount) {
        List<Map<String, String>> list = pushes.remove(pkAccount);
        return list != null ? list : new ArrayList<>();
    }
}
