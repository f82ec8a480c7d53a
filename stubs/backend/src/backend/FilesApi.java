package backend;

import static backend.BackendServer.number;
import static backend.BackendServer.parse;
import static backend.BackendServer.reply;
import static backend.BackendServer.text;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The file vault (api/v5/Profile): each user's tree of files and folders (Store.files) with the
 * system folder "Shared", under which the items others shared with them are listed
 * (Store.shares). An upload arrives encrypted with the uploader's pkAccount (FileEncryptAndDecrypt
 * mode 1) and is kept plain. A download at /vault/{fileId}/{name} is served encrypted the same way
 * with the key the app decrypts with: the file id, which is also the LinkedFileId of every shared
 * copy.
 */
class FilesApi {

    private static final String PROFILE = "/api/v5/Profile/";
    private static final String VAULT = "/vault/";
    /** FileEncryptAndDecrypt's IV. */
    private static final String IV = "c1d45a394fe7a339";
    /** Constants.MediaType.folderFile. */
    private static final int FOLDER_MEDIA_TYPE = 111;
    private static final String SHARED_FOLDER = "Shared";

    private final BackendServer server;
    private final Store store;
    private final MessagesApi messages;
    private final Gson gson = new Gson();

    FilesApi(BackendServer server, Store store, MessagesApi messages) {
        this.server = server;
        this.store = store;
        this.messages = messages;
        server.route(PROFILE + "iaGetFilesFolder", this::getFiles);
        server.route(PROFILE + "iaCreateFolder", this::createFolder);
        server.route(PROFILE + "iarenamefile", this::rename);
        server.route(PROFILE + "iaCpMvDltFile", this::copyMoveDelete);
        server.route(PROFILE + "iaShareFile", this::share);
        server.serve(PROFILE + "iaUploadSharefileEncript", this::upload);
        server.serve(VAULT, this::download);
    }

    /** The user's whole vault and everything shared with them (the app drops what is not listed). */
    private Map<String, Object> getFiles(JsonObject body) {
        int me = number(body, "pkAccount");
        if (!store.users.containsKey(me)) {
            return reply(2071, "Unknown account");
        }
        Store.VaultFile shared = sharedFolder(me);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.VaultFile file : store.files.values()) {
            if (file.owner == me) {
                list.add(own(file));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (Store.Share share : new ArrayList<>(store.shares)) {
            // A share lasts through the day it expires on (the app sends that day's midnight).
            if (share.recipient == me && share.parent == 0
                    && !(share.expiry.matches("\\d+") && now >= Long.parseLong(share.expiry) + 24 * 3600)) {
                addShared(list, share, shared.id);
            }
        }
        return reply(2072, "Files", list);
    }

    private Map<String, Object> createFolder(JsonObject body) {
        int me = number(body, "pkAccount");
        int parent = number(body, "rootId");
        String name = text(body, "fileName");
        String refused = refusedName(me, parent, name, 0);
        if (refused != null) {
            return reply(2077, refused);
        }
        Store.VaultFile folder = newFile(me, parent, name);
        folder.folder = true;
        folder.mediaType = FOLDER_MEDIA_TYPE;
        return reply(2076, "Folder created", own(folder));
    }

    /** The new name carries the extension of a file (the app adds fileType back). */
    private Map<String, Object> rename(JsonObject body) {
        Store.VaultFile file = store.files.get(number(body, "fileId"));
        if (file == null || file.sharedFolder) {
            return reply(2078, "File not found");
        }
        String refused = refusedName(file.owner, file.parent, text(body, "fileName"), file.id);
        if (refused != null) {
            return reply(2078, refused);
        }
        file.name = text(body, "fileName");
        file.updated = System.currentTimeMillis();
        return reply(2079, "Renamed");
    }

    /**
     * action 1 copies, 2 moves (into newRootId, 0 = root; never into Shared), 3 deletes, folders
     * with all they hold. fileId, when not 0, is an item of the target the copy or move replaces.
     */
    private Map<String, Object> copyMoveDelete(JsonObject body) {
        int me = number(body, "pkAccount");
        String action = text(body, "action");
        int target = number(body, "newRootId");
        List<Store.VaultFile> files = new ArrayList<>();
        JsonArray ids = body.has("fileIds") ? body.getAsJsonArray("fileIds") : new JsonArray();
        for (JsonElement id : ids) {
            Store.VaultFile file = store.files.get(parse(id.getAsString()));
            if (file == null || file.owner != me || file.sharedFolder) {
                return refuse(2071, "File not found");
            }
            files.add(file);
        }
        if (action.equals("3")) {
            for (Store.VaultFile file : files) {
                delete(file);
            }
            return reply(2070, "Deleted");
        }
        if (!action.equals("1") && !action.equals("2")) {
            return refuse(2071, "Unknown action");
        }
        if (!isFolderOf(me, target)) {
            return refuse(2071, "Files cannot be copied to this folder");
        }
        for (Store.VaultFile file : files) {
            for (int parent = target; parent != 0; parent = store.files.get(parent).parent) {
                if (parent == file.id) {
                    return refuse(2071, "A folder cannot go into itself");
                }
            }
        }
        Store.VaultFile replaced = store.files.get(number(body, "fileId"));
        if (replaced != null && replaced.owner == me && replaced.parent == target) {
            delete(replaced);
        }
        for (Store.VaultFile file : files) {
            if (action.equals("1")) {
                copy(file, target);
            } else {
                file.parent = target;
                file.updated = System.currentTimeMillis();
            }
        }
        return reply(2070, action.equals("1") ? "Copied" : "Moved");
    }

    /**
     * Shares the sender's items with each user and each member of each group but the sender, and
     * queues push 5 for each of them. Sharing an item again with someone updates their rights.
     * Each user's chat, and each group's, gets the notice "<name> has shared a file@<fileId>"
     * (mediaType 6) per item, whose View button opens the item in Shared With Me.
     */
    private Map<String, Object> share(JsonObject body) {
        Store.User sender = store.users.get(number(body, "pkAccountSender"));
        if (sender == null) {
            return refuse(2071, "Unknown account");
        }
        List<Store.VaultFile> files = new ArrayList<>();
        for (JsonElement detail : array(body, "fileDetails")) {
            Store.VaultFile file = store.files.get(number(detail.getAsJsonObject(), "fileId"));
            if (file == null || file.owner != sender.pkAccount || file.sharedFolder) {
                return refuse(2071, "You can share only your own files");
            }
            files.add(file);
        }
        Set<Integer> recipients = new LinkedHashSet<>();
        Set<Integer> chats = new LinkedHashSet<>();
        for (JsonElement pk : array(body, "securedPkAccounts")) {
            if (store.users.containsKey(parse(pk.getAsString()))) {
                recipients.add(parse(pk.getAsString()));
                chats.add(parse(pk.getAsString()));
            }
        }
        for (JsonElement pk : array(body, "groupIds")) {
            Store.Group group = store.groups.get(parse(pk.getAsString()));
            if (group != null) {
                recipients.addAll(group.members);
                chats.add(group.pkAccount);
            }
        }
        recipients.remove(sender.pkAccount);
        chats.remove(sender.pkAccount);
        if (files.isEmpty() || recipients.isEmpty()) {
            return refuse(2071, "Nothing to share");
        }
        String senderName = text(body, "senderName").isEmpty() ? sender.name : text(body, "senderName");
        for (int recipient : recipients) {
            for (Store.VaultFile file : files) {
                Store.Share share = shareOf(recipient, file.id, 0);
                if (share == null) {
                    share = new Store.Share();
                    share.id = store.nextId();
                    share.recipient = recipient;
                    share.file = file.id;
                    store.shares.add(share);
                }
                share.download = text(body, "download");
                share.forward = text(body, "forward");
                share.expiry = text(body, "expiryDate");
                share.message = text(body, "shareMessage");
            }
            Map<String, String> push = new LinkedHashMap<>();
            push.put("pkAccount", String.valueOf(sender.pkAccount));
            push.put("name", senderName);
            push.put("imageURL", sender.imageURL);
            push.put("message", senderName + " has shared a file with you");
            push.put("isGroup", "0");
            push.put("fileId", String.valueOf(files.get(0).id));
            store.push(recipient, 5, push);
        }
        for (int chat : chats) {
            for (Store.VaultFile file : files) {
                messages.post(sender.pkAccount, chat, senderName + " has shared a file@" + file.id, 6);
            }
        }
        return reply(2075, "Shared with " + recipients.size() + (recipients.size() == 1 ? " user" : " users"));
    }

    /** The multipart upload of UploadFileApiCall: details in the headers, the file in its part. */
    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, Object> answer;
        synchronized (store) {
            answer = upload(exchange.getRequestHeaders(), body);
        }
        server.send(exchange, 200, gson.toJson(answer));
    }

    /** A file of the same name in the folder is replaced (canOverride). */
    private Map<String, Object> upload(Headers headers, byte[] body) {
        int me = parse(header(headers, "pkAccount"));
        int parent = parse(header(headers, "rootid"));
        if (!store.users.containsKey(me) || !isFolderOf(me, parent)) {
            return reply(2074, "Folder not found");
        }
        byte[] data = filePart(body, header(headers, "Content-Type"));
        if (header(headers, "encryptionMode").equals("1")) {
            try {
                data = decrypt(data, String.valueOf(me));
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return reply(2074, "The file could not be decrypted");
            }
        }
        String name = header(headers, "fileName") + header(headers, "fileType");
        Store.VaultFile file = null;
        for (Store.VaultFile other : children(parent, me)) {
            if (!other.folder && other.name.equals(name)) {
                file = other;
            }
        }
        if (file == null) {
            file = newFile(me, parent, name);
        }
        file.type = header(headers, "fileType");
        file.mediaType = parse(header(headers, "mediaType"));
        file.size = parse(header(headers, "fileSize"));
        file.data = data;
        file.updated = System.currentTimeMillis();
        return reply(2073, "File uploaded", own(file));
    }

    /** GET /vault/{fileId}/{name}: the file encrypted with its id (mode 1). */
    private void download(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] bytes = null;
        synchronized (store) {
            Store.VaultFile file = parts.length > 2 ? store.files.get(parse(parts[2])) : null;
            if (file != null && file.data != null) {
                try {
                    bytes = encrypt(file.data, String.valueOf(file.id));
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            }
        }
        if (bytes == null || !exchange.getRequestMethod().equals("GET")) {
            server.send(exchange, 404, "{\"code\":404,\"message\":\"Not found\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- the tree ----

    /** The user's system folder "Shared", made on first use. */
    private Store.VaultFile sharedFolder(int owner) {
        for (Store.VaultFile file : store.files.values()) {
            if (file.owner == owner && file.sharedFolder) {
                return file;
            }
        }
        Store.VaultFile folder = newFile(owner, 0, SHARED_FOLDER);
        folder.folder = true;
        folder.sharedFolder = true;
        folder.mediaType = FOLDER_MEDIA_TYPE;
        return folder;
    }

    private Store.VaultFile newFile(int owner, int parent, String name) {
        Store.VaultFile file = new Store.VaultFile();
        file.id = store.nextId();
        file.owner = owner;
        file.parent = parent;
        file.name = name;
        file.created = System.currentTimeMillis();
        file.updated = file.created;
        store.files.put(file.id, file);
        return file;
    }

    private List<Store.VaultFile> children(int parent, int owner) {
        List<Store.VaultFile> list = new ArrayList<>();
        for (Store.VaultFile file : store.files.values()) {
            if (file.parent == parent && file.owner == owner) {
                list.add(file);
            }
        }
        return list;
    }

    /** 0 (the root) or one of the owner's folders other than Shared. */
    private boolean isFolderOf(int owner, int id) {
        Store.VaultFile folder = store.files.get(id);
        return id == 0 || folder != null && folder.owner == owner && folder.folder && !folder.sharedFolder;
    }

    /** Why the name cannot be used in that folder, or null; self is the item being renamed. */
    private String refusedName(int owner, int parent, String name, int self) {
        if (!store.users.containsKey(owner) || !isFolderOf(owner, parent)) {
            return "Folder not found";
        }
        if (name.isEmpty() || name.equalsIgnoreCase(SHARED_FOLDER)) {
            return name.isEmpty() ? "A name is required" : "'Shared' is a system generated folder.";
        }
        for (Store.VaultFile other : children(parent, owner)) {
            if (other.id != self && other.name.equals(name)) {
                return "File already exists with this name";
            }
        }
        return null;
    }

    private void copy(Store.VaultFile file, int parent) {
        List<Store.VaultFile> children = children(file.id, file.owner);
        Store.VaultFile copy = newFile(file.owner, parent, file.name);
        copy.type = file.type;
        copy.mediaType = file.mediaType;
        copy.size = file.size;
        copy.folder = file.folder;
        copy.data = file.data;
        for (Store.VaultFile child : children) {
            copy(child, copy.id);
        }
    }

    /** Removes the item, all it holds and their shares. */
    private void delete(Store.VaultFile file) {
        for (Store.VaultFile child : children(file.id, file.owner)) {
            delete(child);
        }
        store.files.remove(file.id);
        store.shares.removeIf(share -> share.file == file.id);
    }

    private Store.Share shareOf(int recipient, int file, int parent) {
        for (Store.Share share : store.shares) {
            if (share.recipient == recipient && share.file == file && share.parent == parent) {
                return share;
            }
        }
        return null;
    }

    /** A shared item under rootId, then what a shared folder holds now, each with a share of its own. */
    private void addShared(List<Map<String, Object>> list, Store.Share share, int rootId) {
        Store.VaultFile file = store.files.get(share.file);
        list.add(shared(share, file, rootId));
        for (Store.VaultFile child : file.folder ? children(file.id, file.owner) : new ArrayList<Store.VaultFile>()) {
            Store.Share inner = shareOf(share.recipient, child.id, share.id);
            if (inner == null) {
                inner = new Store.Share();
                inner.id = store.nextId();
                inner.recipient = share.recipient;
                inner.file = child.id;
                inner.parent = share.id;
                store.shares.add(inner);
            }
            inner.download = share.download;
            inner.forward = share.forward;
            inner.expiry = share.expiry;
            inner.message = share.message;
            addShared(list, inner, share.id);
        }
    }

    // ---- model.FileModel (Gson keys of its fields) ----

    private Map<String, Object> own(Store.VaultFile file) {
        Map<String, Object> json = model(file);
        json.put("fileId", file.id);
        json.put("isCreator", 1);
        json.put("download", "Y");
        json.put("forward", "Y");
        json.put("rootId", file.parent);
        json.put("isShared", isShared(file.id) ? 1 : 0);
        json.put("folderShare", file.sharedFolder ? 1 : 0);
        return json;
    }

    private Map<String, Object> shared(Store.Share share, Store.VaultFile file, int rootId) {
        Map<String, Object> json = model(file);
        json.put("fileId", share.id);
        json.put("LinkedFileId", file.id);
        json.put("isCreator", 0);
        json.put("download", share.download);
        json.put("forward", share.forward);
        json.put("rootId", rootId);
        json.put("isShared", 1);
        json.put("expiryDate", share.expiry);
        json.put("fileMessage", share.message);
        return json;
    }

    private Map<String, Object> model(Store.VaultFile file) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("pkAccount", file.owner);
        json.put("uploaderName", store.users.get(file.owner).name);
        json.put("fileName", file.name);
        json.put("fileType", file.type);
        json.put("mediaType", file.mediaType);
        json.put("fileSize", file.size);
        json.put("isFolder", file.folder ? 1 : 0);
        json.put("createdTimeStamp", String.valueOf(file.created));
        json.put("lastUpdateTimeStamp", String.valueOf(file.updated));
        json.put("fileUrl", file.folder ? "" : server.getBaseUrl() + VAULT.substring(1) + file.id + "/" + file.name);
        json.put("filepath", path(file.id));
        json.put("rootFilePath", path(file.parent));
        json.put("encryptionMode", file.folder ? 0 : 1);
        return json;
    }

    private boolean isShared(int id) {
        for (Store.Share share : store.shares) {
            if (share.file == id && share.parent == 0) {
                return true;
            }
        }
        return false;
    }

    /** Folder names from the root down, joined with \ as the app writes paths; "" for the root. */
    private String path(int id) {
        Store.VaultFile file = store.files.get(id);
        if (file == null) {
            return "";
        }
        String parent = path(file.parent);
        return parent.isEmpty() ? file.name : parent + "\\" + file.name;
    }

    // ---- request helpers ----

    /** A refusal the app reports: a non-blank error_code makes the call fail with error_desc. */
    private static Map<String, Object> refuse(int code, String message) {
        Map<String, Object> answer = reply(code, message);
        answer.put("error_code", String.valueOf(code));
        answer.put("error_desc", message);
        return answer;
    }

    private static JsonArray array(JsonObject body, String key) {
        return body.has(key) && body.get(key).isJsonArray() ? body.getAsJsonArray(key) : new JsonArray();
    }

    private static String header(Headers headers, String name) {
        String value = headers.getFirst(name);
        return value == null ? "" : value.trim();
    }

    /** The bytes of the part that carries a filename, up to the closing boundary. */
    private static byte[] filePart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = text.lastIndexOf("\r\n--" + boundary);
        return start < 0 || end < start ? new byte[0] : Arrays.copyOfRange(body, start + 4, end);
    }

    // ---- the vault's encryption (CryptLib: AES/CBC/PKCS5, Base64 text inside and out) ----

    /** CryptLib's key is the first 32 hex digits of SHA-256 of the password, as text bytes. */
    private static Cipher cipher(int mode, String password) throws GeneralSecurityException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hex.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /** Mode 1 of FileEncryptAndDecrypt: Base64 of the file, encrypted, in Base64. */
    private static byte[] encrypt(byte[] plain, String password) throws GeneralSecurityException {
        byte[] text = Base64.getEncoder().encode(plain);
        return Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE, password).doFinal(text));
    }

    private static byte[] decrypt(byte[] encrypted, String password) throws GeneralSecurityException {
        byte[] text = cipher(Cipher.DECRYPT_MODE, password).doFinal(Base64.getMimeDecoder().decode(encrypted));
        return Base64.getMimeDecoder().decode(text);
    }
}
