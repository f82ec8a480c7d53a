package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Message area: chat messages between two users or to a group, kept in memory. A message is
 * handed to a user by iaGetRecentMessages when it is newer than the filterDate sent, or when it was
 * never handed to that user before. A burn deletes the conversation and leaves a mediaType 4 event
 * that the other side's next fetch carries.
 */
class MessagesApi {

    private static final String MESSAGE = "/api/v5/Message/";
    /** MessageList.messages mediaType of a burn event (DbController.saveMessages). */
    private static final int BURN = 4;
    /** The IV AesUtils uses for chat text. */
    private static final String IV = "c1d45a394fe7a339";

    /** One stored message; receiver is a user pk, or the group pk when group is set. */
    private static class Msg {
        int id;
        int sender;
        int receiver;
        boolean group;
        String text = "";
        String mediaUrl = "";
        int mediaType;
        long timeStamp;
        /** Users whose fetch (or own send) already carried this message. */
        final Set<Integer> delivered = new HashSet<>();
    }

    private final Store store;
    private final List<Msg> messages = new ArrayList<>();
    private int lastId;
    private long lastTime;

    MessagesApi(BackendServer server, Store store) {
        this.store = store;
        server.route(MESSAGE + "iaGetRecentMessages", this::getRecentMessages);
        server.route(MESSAGE + "iaSendMessage", this::sendMessage);
        server.route(MESSAGE + "iaForwardMessage", this::forwardMessage);
        server.route(MESSAGE + "iaDeleteMessages", this::deleteMessages);
    }

    /** SRL of MessageList, one per conversation: 2040, or 2041 when there is nothing to hand over. */
    private Map<String, Object> getRecentMessages(JsonObject body) {
        int me = BackendServer.number(body, "pkAccountSender");
        long after = parseLong(BackendServer.text(body, "filterDate"));
        Map<Integer, List<Msg>> conversations = new LinkedHashMap<>();
        long newest = 0;
        for (Msg msg : messages) {
            if (visible(msg, me) && (msg.timeStamp > after || !msg.delivered.contains(me))) {
                conversations.computeIfAbsent(other(msg, me), k -> new ArrayList<>()).add(msg);
                msg.delivered.add(me);
                newest = Math.max(newest, msg.timeStamp);
            }
        }
        List<Map<String, Object>> lists = new ArrayList<>();
        for (List<Msg> conversation : conversations.values()) {
            lists.add(messageList(conversation, me));
        }
        Map<String, Object> answer = lists.isEmpty() ? BackendServer.reply(2041, "No new messages")
                : BackendServer.reply(2040, "Recent messages", lists);
        if (newest > 0) {
            answer.put("timeStamp", String.valueOf(newest));
        }
        answer.put("disableBurn", store.disableBurn);
        answer.put("disablePrivateGroup", store.disablePrivateGroup);
        return answer;
    }

    /** Stores the message as sent (the text stays as the app encrypted it) and pushes type 0. */
    private Map<String, Object> sendMessage(JsonObject body) {
        int sender = BackendServer.number(body, "pkAccountSender");
        int receiver = BackendServer.number(body, "pkAccountReceiver");
        if (!store.users.containsKey(sender) || !exists(receiver)) {
            return BackendServer.reply(2038, "Unknown sender or receiver");
        }
        if (store.blocked(sender, receiver)) {
            return BackendServer.reply(2037, "Message not sent, the user is blocked");
        }
        Msg msg = add(sender, receiver, BackendServer.text(body, "message"), BackendServer.text(body, "mediaUrl"),
                BackendServer.number(body, "mediaType"));
        msg.delivered.add(sender);
        pushNewMessage(msg);
        List<Msg> sent = new ArrayList<>();
        sent.add(msg);
        Map<String, Object> answer = BackendServer.reply(2036, "Message sent", messageList(sent, sender));
        answer.put("disableBurn", store.disableBurn);
        return answer;
    }

    /**
     * Copies each message the sender can see to each receiver as a new message from the sender.
     * The text is encrypted again for the new receiver, as the app decrypts with the receiver pk.
     */
    private Map<String, Object> forwardMessage(JsonObject body) {
        int sender = BackendServer.number(body, "pkAccountSender");
        int copies = 0;
        for (JsonElement receiverId : array(body, "PkAccountReceivers")) {
            int receiver = BackendServer.parse(receiverId.getAsString());
            for (JsonElement messageId : array(body, "MessageIds")) {
                Msg original = find(BackendServer.parse(messageId.getAsString()));
                if (original == null || !visible(original, sender) || !exists(receiver)) {
                    continue;
                }
                Msg copy = add(sender, receiver, rekey(original.text, original.receiver, receiver),
                        original.mediaUrl, original.mediaType);
                pushNewMessage(copy);
                copies++;
            }
        }
        if (copies == 0) {
            return BackendServer.reply(2039, "Nothing to forward");
        }
        return BackendServer.reply(2036, "Message forwarded");
    }

    /**
     * No ids burns the whole conversation for everyone in it: its messages go and a burn event
     * takes their place, and the others get push 1. Given ids delete only those messages.
     */
    private Map<String, Object> deleteMessages(JsonObject body) {
        int me = BackendServer.number(body, "pkAccount");
        int other = BackendServer.number(body, "pkAccountDeleted");
        boolean group = BackendServer.text(body, "isGroup").equals("1");
        Store.User user = store.users.get(me);
        if (user == null || !exists(other)) {
            return BackendServer.reply(3058, "Unknown conversation");
        }
        Set<Integer> ids = new HashSet<>();
        for (JsonElement id : array(body, "messageIDs")) {
            ids.add(BackendServer.number(id.getAsJsonObject(), "messageID"));
        }
        messages.removeIf(msg -> visible(msg, me) && msg.group == group && other(msg, me) == other
                && (ids.isEmpty() || ids.contains(msg.id)));
        if (ids.isEmpty()) {
            Msg burn = add(me, other, "", "", BURN);
            burn.delivered.add(me);
            for (int pk : recipients(burn)) {
                Map<String, String> push = pushData(burn);
                push.put("message", user.name + " has burned the conversation.");
                store.push(pk, 1, push);
            }
        }
        return BackendServer.reply(2058, "Conversation burned");
    }

    /**
     * A message the server writes itself (iaShareFile's file notice): the text is encrypted with
     * the receiver's (user's or group's) pk as the app encrypts chat text; no push, the receiver's
     * next fetch carries it.
     */
    void post(int sender, int receiver, String text, int mediaType) {
        try {
            add(sender, receiver, encrypt(text.getBytes(StandardCharsets.UTF_8), receiver), "", mediaType)
                    .delivered.add(sender);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Msg add(int sender, int receiver, String text, String mediaUrl, int mediaType) {
        Msg msg = new Msg();
        msg.id = ++lastId;
        msg.sender = sender;
        msg.receiver = receiver;
        msg.group = store.groups.containsKey(receiver);
        msg.text = text;
        msg.mediaUrl = mediaUrl;
        msg.mediaType = mediaType;
        // Unique and increasing, so the app's text sort and its "newer than" filter both hold.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        msg.timeStamp = lastTime;
        messages.add(msg);
        return msg;
    }

    /** Push 0 to the receiver or each group member but the sender; badgeCount = messages not yet fetched. */
    private void pushNewMessage(Msg msg) {
        for (int pk : recipients(msg)) {
            Map<String, String> push = pushData(msg);
            int waiting = 0;
            for (Msg other : messages) {
                if (visible(other, pk) && !other.delivered.contains(pk)) {
                    waiting++;
                }
            }
            push.put("badgeCount", String.valueOf(waiting));
            store.push(pk, 0, push);
        }
    }

    /** The push keys of MyFirebaseMessagingService; pkAccount is the conversation as the receiver sees it. */
    private Map<String, String> pushData(Msg msg) {
        Map<String, String> push = new LinkedHashMap<>();
        Store.Group group = store.groups.get(msg.receiver);
        Store.User sender = store.users.get(msg.sender);
        push.put("pkAccount", String.valueOf(msg.group ? group.pkAccount : sender.pkAccount));
        push.put("name", msg.group ? group.name : sender.name);
        push.put("imageURL", msg.group ? group.imageURL : sender.imageURL);
        push.put("isGroup", msg.group ? "1" : "0");
        push.put("gOneWay", msg.group && group.oneWay ? "Y" : "N");
        push.put("isAgencyGroup", msg.group && group.agency ? "Y" : "N");
        return push;
    }

    private Set<Integer> recipients(Msg msg) {
        Set<Integer> pks = new HashSet<>();
        if (msg.group) {
            pks.addAll(store.groups.get(msg.receiver).members);
        } else {
            pks.add(msg.receiver);
        }
        pks.remove(msg.sender);
        return pks;
    }

    /**
     * model.MessageList: userDetails is the other party of a one-to-one chat, or the members of a
     * group, which groupDetails then holds as a Contact.
     */
    private Map<String, Object> messageList(List<Msg> conversation, int me) {
        Msg first = conversation.get(0);
        List<Map<String, Object>> users = new ArrayList<>();
        List<Map<String, Object>> groups = new ArrayList<>();
        if (first.group) {
            Store.Group group = store.groups.get(first.receiver);
            for (int pk : group.members) {
                users.add(contact(store.users.get(pk)));
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("pkAccount", group.pkAccount);
            json.put("name", group.name);
            json.put("imageURL", group.imageURL);
            json.put("isAgencyGroup", group.agency ? "Y" : "N");
            json.put("gOneWay", group.oneWay ? "Y" : "N");
            json.put("disableBurn", 0);
            groups.add(json);
        } else {
            users.add(contact(store.users.get(other(first, me))));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Msg msg : conversation) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("messageId", String.valueOf(msg.id));
            json.put("senderPkAccount", msg.sender);
            json.put("receiverPkAccount", msg.receiver);
            json.put("message", msg.text);
            json.put("timeStamp", String.valueOf(msg.timeStamp));
            json.put("mediaType", msg.mediaType);
            // Never null: the app's update of a stored message binds it as a string.
            json.put("mediaURL", msg.mediaUrl);
            list.add(json);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("userDetails", users);
        answer.put("messages", list);
        answer.put("groupDetails", groups);
        return answer;
    }

    /** model.Contact of a user. */
    private static Map<String, Object> contact(Store.User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("pkAccount", user.pkAccount);
        json.put("name", user.name);
        json.put("imageURL", user.imageURL);
        json.put("emailId", user.email);
        json.put("phone", user.phone);
        return json;
    }

    private boolean visible(Msg msg, int pk) {
        if (msg.group) {
            Store.Group group = store.groups.get(msg.receiver);
            return group != null && group.members.contains(pk);
        }
        return msg.sender == pk || msg.receiver == pk;
    }

    /** The conversation key as user pk sees it: the group, or the other party. */
    private static int other(Msg msg, int pk) {
        return msg.group || msg.sender == pk ? msg.receiver : msg.sender;
    }

    private boolean exists(int pk) {
        return store.users.containsKey(pk) || store.groups.containsKey(pk);
    }

    private Msg find(int id) {
        for (Msg msg : messages) {
            if (msg.id == id) {
                return msg;
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The app's chat cipher (AesUtils over CryptLib): AES-256/CBC/PKCS5, key = the first 32 hex
     * characters of SHA-256 of the key pk, Base64 with 76-character lines. Text that does not
     * decrypt with the old key (media messages have none) is kept as it is.
     */
    private static String rekey(String text, int fromPk, int toPk) {
        try {
            return encrypt(cipher(Cipher.DECRYPT_MODE, fromPk).doFinal(Base64.getMimeDecoder().decode(text)), toPk);
        } catch (Exception e) {
            return text;
        }
    }

    private static String encrypt(byte[] plain, int pk) throws Exception {
        return Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(cipher(Cipher.ENCRYPT_MODE, pk).doFinal(plain)) + "\n";
    }

    private static Cipher cipher(int mode, int pk) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(pk).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hex.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
