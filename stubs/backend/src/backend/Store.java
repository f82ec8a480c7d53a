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

    /** Shape of seed.json. */
    private static class Seed {
        List<Group> groups = new ArrayList<>();
        List<User> users = new ArrayList<>();
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    /** Calls by session id. */
    public final Map<String, Call> calls = new LinkedHashMap<>();
    /** 1 while the administrator has private groups turned off (answers carry disablePrivateGroup). */
    public int disablePrivateGroup;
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
