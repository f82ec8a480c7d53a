package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * A stand-in for the app's HTTP backend, serving 127.0.0.1 only. It keeps all data in memory
 * (loaded from seed.json), answers the app's JSON POST endpoints with the codes its callers check,
 * and keeps the pushes it would send so a test can hand them to MyFirebaseMessagingService.
 * Nothing is sent anywhere. The apiHeader signature is not checked.
 */
public class BackendServer {

    private static final String REGISTRATION = "/api/v5/UserRegistration/";
    private static final String SECURE_TOK = "/api/v5/SecureTok/";
    /** The api key value handed out with every call; the OpenTok stand-in does not check it. */
    public static final String CALL_API_KEY = "stand-in-api-key";

    private final HttpServer server;
    private final Store store;
    private final Gson gson = new Gson();
    private final Map<String, Function<JsonObject, Map<String, Object>>> routes = new HashMap<>();

    /** Serves the seed from the classpath resource /seed.json. Port 0 picks a free port. */
    public BackendServer(int port) throws IOException {
        this(port, Store.fromClasspath());
    }

    public BackendServer(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        serve("/", this::handle);

        routes.put(REGISTRATION + "iaEmailExists", this::emailExists);
        routes.put(REGISTRATION + "iaLogin", this::login);
        routes.put(REGISTRATION + "iaEnroll", this::enroll);
        routes.put(REGISTRATION + "iaGroupValid", this::groupValid);
        routes.put(REGISTRATION + "iaValidPhone", this::validPhone);
        routes.put(REGISTRATION + "iaResetPassword", this::resetPassword);
        routes.put(REGISTRATION + "iaResendEmailVerification", this::resendEmailVerification);
        routes.put(REGISTRATION + "ialogout", this::logout);
        routes.put(REGISTRATION + "iaChangePassword", this::changePassword);
        routes.put(REGISTRATION + "iaUpdateDeviceToken", this::updateDeviceToken);

        routes.put(SECURE_TOK + "GetCallerTalkBox", this::getCallerTalkBox);
        routes.put(SECURE_TOK + "AsyncHub", this::asyncHub);
        routes.put(SECURE_TOK + "GetReceiverTalkBox", this::getReceiverTalkBox);
        routes.put(SECURE_TOK + "AcceptCall", this::acceptCall);
        routes.put(SECURE_TOK + "UpdateCall", this::updateCall);
        routes.put(SECURE_TOK + "AsyncCallDisconnect", this::callDisconnect);
        routes.put(SECURE_TOK + "GetActiveCall", this::getActiveCall);

        // Each area of the API registers its endpoints here, one line each.
        new MeetingsApi(this, store);
        new ProfileApi(this, store);
        new GroupsApi(this, store);
        new ContactsApi(this, store);
        new FilesApi(this, store, new MessagesApi(this, store));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Store store = args.length > 1 ? Store.fromFile(Paths.get(args[1])) : Store.fromClasspath();
        BackendServer backend = new BackendServer(port, store);
        backend.start();
        System.out.println("Backend stand-in serving " + backend.getBaseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets an area of the API (a class beside this one) add a JSON endpoint. */
    void route(String path, Function<JsonObject, Map<String, Object>> handler) {
        routes.put(path, handler);
    }

    /**
     * Lets an area serve requests that are not JSON (uploads, downloads) under a path prefix. Every
     * context, the JSON one at "/" too, first turns away app versions below the minimum.
     */
    void serve(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, exchange -> {
            if (!outdated(exchange)) {
                handler.handle(exchange);
            }
        });
    }

    /** Answers HTTP 426 to a request whose CurrentAppVersion is below the store's minAppVersion. */
    private boolean outdated(HttpExchange exchange) throws IOException {
        String version = exchange.getRequestHeaders().getFirst("CurrentAppVersion");
        if (version == null || compareVersions(version, store.minAppVersion) >= 0) {
            return false;
        }
        exchange.getRequestBody().readAllBytes();
        send(exchange, 426, gson.toJson(reply(426, "Version " + store.minAppVersion + " or newer is required")));
        return true;
    }

    /** Compares dotted versions part by part as numbers ("1.10" is above "1.9"); a missing part is 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\."), right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Integer.compare(part(left, i), part(right, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return Integer.parseInt(parts[i].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public Store getStore() {
        return store;
    }

    /** Returns and forgets the pushes queued for a user; each map holds pushType and its data. */
    public List<Map<String, String>> takePushes(int pkAccount) {
        return store.takePushes(pkAccount);
    }

    /** Marks the account verified, as following the link of the verification email would. */
    public void verifyEmail(String email) {
        synchronized (store) {
            store.userByEmail(email).verified = true;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Function<JsonObject, Map<String, Object>> route = routes.get(path);
        if (path.equals("/") && method.equals("GET")) {
            send(exchange, 200, "{\"code\":200,\"message\":\"OK\"}");
        } else if (route == null) {
            send(exchange, 404, "{\"code\":404,\"message\":\"Not found\"}");
        } else if (!method.equals("POST")) {
            send(exchange, 405, "{\"code\":405,\"message\":\"POST only\"}");
        } else {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
            Map<String, Object> answer;
            synchronized (store) {
                answer = route.apply(body.getAsJsonObject());
            }
            send(exchange, 200, gson.toJson(answer));
        }
    }

    void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A request value as text; a missing or null key (the app drops null values) gives "". */
    static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    static int number(JsonObject body, String key) {
        try {
            return Integer.parseInt(text(body, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The response body: {code, message, data}. No error_code, which the app treats as failure. */
    static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    static Map<String, Object> reply(int code, String message) {
        return reply(code, message, null);
    }

    // ---- UserRegistration ----

    private Map<String, Object> emailExists(JsonObject body) {
        String email = text(body, "emailId");
        if (email.isEmpty()) {
            return reply(2000, "Email is required");
        }
        Store.User user = store.userByEmail(email);
        if (user == null) {
            return reply(2001, "New email, please register");
        }
        return user.verified ? reply(2002, "Account exists")
                : reply(2019, "Account exists, email not verified yet");
    }

    private Map<String, Object> login(JsonObject body) {
        Store.User user = store.userByEmail(text(body, "emailId"));
        if (user == null) {
            return reply(2016, "No account with this email");
        }
        if (!user.password.equals(text(body, "password"))) {
            return reply(2014, "Invalid email or password");
        }
        if (!user.verified) {
            return reply(2018, "Please verify your email address first");
        }
        store.addToken(user, text(body, "deviceId"));
        return reply(2013, "Login successful", userDetail(user));
    }

    private Map<String, Object> enroll(JsonObject body) {
        String email = text(body, "emailId").toLowerCase();
        Store.Group group = store.agencyByCode(text(body, "groupCode"));
        if (email.isEmpty() || text(body, "name").isEmpty() || text(body, "password").isEmpty()) {
            return reply(2052, "Email, name and password are required");
        }
        if (store.userByEmail(email) != null) {
            return reply(2052, "This email is already registered");
        }
        if (group == null || !group.password.equals(text(body, "groupPassword"))) {
            return reply(2052, "Invalid group code or group password");
        }
        Store.User user = new Store.User();
        user.pkAccount = store.nextId();
        user.email = email;
        user.password = text(body, "password");
        user.name = text(body, "name");
        user.countryCode = text(body, "countryCode");
        user.phone = text(body, "phone");
        // Enrolment goes straight to Home in RegisterFinalFragment, so the account is verified.
        user.verified = true;
        user.homeGroup = group.pkAccount;
        store.users.put(user.pkAccount, user);
        group.members.add(user.pkAccount);
        store.addToken(user, text(body, "deviceId"));
        return reply(2012, "Registration successful", userDetail(user));
    }

    private Map<String, Object> groupValid(JsonObject body) {
        Store.Group group = store.agencyByCode(text(body, "groupCode"));
        if (group == null) {
            return reply(2005, "Invalid group code");
        }
        if (!group.password.equals(text(body, "groupPassword"))) {
            return reply(2006, "Invalid group password");
        }
        if (store.userByEmail(text(body, "emailId")) != null) {
            return reply(2007, "This email is already registered");
        }
        return reply(2004, "Group is valid");
    }

    private Map<String, Object> validPhone(JsonObject body) {
        String phone = text(body, "phone");
        if (text(body, "name").isEmpty() || phone.isEmpty()) {
            return reply(2000, "Name and phone are required");
        }
        if (store.userByPhone(text(body, "countryCode"), phone) != null) {
            return reply(2009, "This phone number is already registered");
        }
        return reply(2008, "Phone is valid");
    }

    private Map<String, Object> resetPassword(JsonObject body) {
        Store.User user = store.userByEmail(text(body, "emailid"));
        if (user == null) {
            return reply(2030, "No account with this email");
        }
        return reply(2029, "A password reset link has been sent to " + user.email);
    }

    private Map<String, Object> resendEmailVerification(JsonObject body) {
        Store.User user = store.userByEmail(text(body, "emailid"));
        if (user == null) {
            return reply(2016, "No account with this email");
        }
        if (user.verified) {
            return reply(2015, "This email is already verified");
        }
        return reply(2017, "A verification email has been sent to " + user.email);
    }

    private Map<String, Object> logout(JsonObject body) {
        Store.User user = store.users.get(number(body, "pkAccount"));
        if (user == null) {
            return reply(3015, "Unknown account");
        }
        user.deviceTokens.remove(text(body, "deviceId"));
        return reply(2054, "Logged out");
    }

    private Map<String, Object> changePassword(JsonObject body) {
        Store.User user = store.userByEmail(text(body, "emailId"));
        if (user == null) {
            return reply(2016, "No account with this email");
        }
        if (!user.password.equals(text(body, "password"))) {
            return reply(2014, "Current password is wrong");
        }
        user.password = text(body, "newPassword");
        return reply(2011, "Password changed");
    }

    private Map<String, Object> updateDeviceToken(JsonObject body) {
        Store.User user = store.users.get(number(body, "pkAccount"));
        String token = text(body, "deviceId");
        if (user == null || token.isEmpty()) {
            return reply(3014, "Device token not updated");
        }
        store.addToken(user, token);
        return reply(2052, "Device token updated");
    }

    // ---- SecureTok (calls) ----
    // A call lives from GetCallerTalkBox until fewer than two of the people who joined remain.
    // Session ids are unique, as same-id sessions of the OpenTok stand-in meet in one process.

    private Map<String, Object> getCallerTalkBox(JsonObject body) {
        Store.User caller = store.users.get(number(body, "Caller"));
        if (caller == null) {
            return reply(2088, "Unknown account");
        }
        Store.Call call = new Store.Call();
        call.sessionId = "call-" + UUID.randomUUID();
        call.apiKey = CALL_API_KEY;
        call.caller = caller.pkAccount;
        call.video = text(body, "CcCallType").equals("2");
        call.updated = System.currentTimeMillis();
        call.joined.add(caller.pkAccount);
        store.calls.put(call.sessionId, call);
        return reply(2080, "Session created", talkBox(call, caller.pkAccount));
    }

    /** Rings the receivers: push 6 for each user, or each member of a group, but the caller. */
    private Map<String, Object> asyncHub(JsonObject body) {
        Store.Call call = store.calls.get(text(body, "SessionId"));
        Store.User caller = store.users.get(number(body, "Caller"));
        if (call == null || call.ended || caller == null) {
            return reply(2088, "The call has ended");
        }
        call.group = text(body, "isGroup").equals("1");
        call.video = text(body, "CcCallType").equals("2");
        JsonArray receivers = body.has("Receivers") ? body.getAsJsonArray("Receivers") : new JsonArray();
        for (JsonElement receiver : receivers) {
            int pk = parse(receiver.getAsString());
            Store.Group group = store.groups.get(pk);
            if (group != null) {
                call.receivers.addAll(group.members);
            } else if (store.users.containsKey(pk)) {
                call.receivers.add(pk);
            }
        }
        call.receivers.remove(caller.pkAccount);
        for (int receiver : call.receivers) {
            Map<String, String> push = new LinkedHashMap<>();
            push.put("pkAccount", String.valueOf(caller.pkAccount));
            push.put("name", caller.name);
            push.put("imageURL", caller.imageURL);
            push.put("sessionId", call.sessionId);
            push.put("callApiKey", call.apiKey);
            push.put("isGroup", call.group ? "1" : "0");
            store.push(receiver, 6, push);
        }
        return reply(2081, "Call initiated");
    }

    private Map<String, Object> getReceiverTalkBox(JsonObject body) {
        Store.Call call = store.calls.get(text(body, "SessionId"));
        int receiver = number(body, "RecieverId");
        if (call == null || call.ended || !store.users.containsKey(receiver)) {
            return reply(2088, "The call has ended");
        }
        call.left.remove(receiver);
        call.joined.add(receiver);
        return reply(2082, "Joined the call", talkBox(call, receiver));
    }

    /** isAccepted "0" is a reject: the caller gets push 8. The app sends its own pk as caller. */
    private Map<String, Object> acceptCall(JsonObject body) {
        Store.Call call = store.calls.get(text(body, "SessionId"));
        int receiver = number(body, "caller");
        if (call == null || call.ended) {
            return reply(2088, "The call has ended");
        }
        if (text(body, "isAccepted").equals("0")) {
            call.left.add(receiver);
            Map<String, String> push = new LinkedHashMap<>();
            push.put("pkAccount", String.valueOf(receiver));
            push.put("sessionId", call.sessionId);
            store.push(call.caller, 8, push);
            return reply(2084, "Call rejected");
        }
        return reply(2084, "Call accepted");
    }

    private Map<String, Object> updateCall(JsonObject body) {
        Store.Call call = store.calls.get(text(body, "SessionId"));
        if (call == null || call.ended) {
            return reply(2088, "The call has ended");
        }
        call.video = text(body, "CcCallType").equals("2");
        call.updated = System.currentTimeMillis();
        return reply(2085, "Call updated");
    }

    /**
     * Someone leaves. When fewer than two who joined remain, the call ends and, with isSendPush
     * "1", everyone else still in it or still ringing gets push 7. Leaving twice is fine.
     */
    private Map<String, Object> callDisconnect(JsonObject body) {
        Store.Call call = store.calls.get(text(body, "SessionId"));
        int pk = number(body, "Caller");
        if (call == null || call.ended) {
            return reply(2083, "Call disconnected");
        }
        boolean wasIn = call.joined.remove(pk);
        call.left.add(pk);
        if (wasIn && call.joined.size() < 2) {
            call.ended = true;
            if (text(body, "isSendPush").equals("1")) {
                Set<Integer> others = new LinkedHashSet<>();
                others.add(call.caller);
                others.addAll(call.receivers);
                others.removeAll(call.left);
                for (int other : others) {
                    Map<String, String> push = new LinkedHashMap<>();
                    push.put("pkAccount", String.valueOf(pk));
                    push.put("sessionId", call.sessionId);
                    push.put("isCaller", pk == call.caller ? "1" : "0");
                    store.push(other, 7, push);
                }
            }
        }
        return reply(2083, "Call disconnected");
    }

    /**
     * The user's call that has not ended: one they are in, or one ringing for them. Caller is 0 when
     * they placed it and nobody answered yet, 1 when it rings for them, 2 when it is in progress
     * (Constants.CallUtils.callISJustInititatedByMe, callISJustInititatedByOthers,
     * callIsInProgress).
     */
    private Map<String, Object> getActiveCall(JsonObject body) {
        int pk = number(body, "Caller");
        for (Store.Call call : store.calls.values()) {
            boolean in = call.joined.contains(pk);
            boolean ringing = call.receivers.contains(pk) && !in && !call.left.contains(pk);
            if (call.ended || !(in || ringing)) {
                continue;
            }
            Store.User caller = store.users.get(call.caller);
            Map<String, Object> active = new LinkedHashMap<>();
            active.put("pkAccount", call.caller);
            active.put("Caller", ringing ? 1 : call.joined.size() > 1 ? 2 : 0);
            active.put("SessionId", call.sessionId);
            active.put("CallApiKey", call.apiKey);
            active.put("IsGroup", call.group ? "1" : "0");
            active.put("Name", caller.name);
            active.put("ImageUrl", caller.imageURL);
            return reply(2086, "Active call", active);
        }
        return reply(2087, "No active call");
    }

    /** model.CallModel / ReceiverTalkBoxModel: a fresh token for the user, and who is in the call. */
    private Map<String, Object> talkBox(Store.Call call, int pkAccount) {
        Map<String, Object> box = new LinkedHashMap<>();
        box.put("SessionId", call.sessionId);
        box.put("ApiKey", call.apiKey);
        box.put("Token", "token-" + pkAccount + "-" + UUID.randomUUID());
        List<Map<String, Object>> users = new ArrayList<>();
        for (int pk : call.joined) {
            Store.User user = store.users.get(pk);
            Map<String, Object> contact = new LinkedHashMap<>();
            contact.put("pkAccount", user.pkAccount);
            contact.put("name", user.name);
            contact.put("imageURL", user.imageURL);
            users.add(contact);
        }
        box.put("userDetails", users);
        return box;
    }

    static int parse(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- JSON of the models (Gson keys of the app's model classes) ----

    /** model.UserDetail as the login and enroll answers carry it. */
    Map<String, Object> userDetail(Store.User user) {
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("pkAccount", user.pkAccount);
        detail.put("name", user.name);
        detail.put("email", user.email);
        detail.put("imageURL", user.imageURL);
        detail.put("gOneWay", "N");
        detail.put("baseUrl", getBaseUrl());
        detail.put("disableBurn", store.disableBurn);
        detail.put("disablePrivateGroup", store.disablePrivateGroup);
        detail.put("agncyGroup", groupList(store.groupsOf(user, true)));
        detail.put("privateGroup", groupList(store.groupsOf(user, false)));
        return detail;
    }

    static List<Map<String, Object>> groupList(List<Store.Group> groups) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Group group : groups) {
            list.add(group(group));
        }
        return list;
    }

    /** model.Group: the group pk goes under groupPkAccount. */
    static Map<String, Object> group(Store.Group group) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("groupPkAccount", group.pkAccount);
        json.put("name", group.name);
        json.put("imageURL", group.imageURL);
        json.put("disableBurn", 0);
        json.put("gOneWay", group.oneWay ? "Y" : "N");
        json.put("isAgencyGroup", group.agency ? "Y" : "N");
        return json;
    }
}
