package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account side of the Profile area: details of a user or a group, profile edits, the profile
 * photo, do-not-disturb, joining an agency and the address-book upload. It also takes the
 * multipart uploads of iaUploadFile (profile and group photos, chat media), keeps their bytes in
 * memory and serves them back by GET at the absolute URL it answers.
 */
class ProfileApi {

    private static final String PROFILE = "/api/v5/Profile/";
    private static final String FILES = "/files/";

    private final BackendServer server;
    private final Store store;
    /** Uploaded files by the id in their URL. */
    private final Map<String, Part> files = new HashMap<>();
    private int lastFileId;

    ProfileApi(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
        server.route(PROFILE + "iaGetAccountDetails", this::accountDetails);
        server.route(PROFILE + "iaUpdateProfile", this::updateProfile);
        server.route(PROFILE + "iaDeleteProfilePhoto", this::deleteProfilePhoto);
        server.route(PROFILE + "iaDndActivate", this::dndActivate);
        server.route(PROFILE + "iaUploadContacts", this::uploadContacts);
        server.route("/api/v5/agency/iaJoinAgency", this::joinAgency);
        server.serve(PROFILE + "iaUploadFile", this::uploadFile);
        server.serve(FILES, this::download);
    }

    /** model.Contact of a user or, for a group pk, of the group; null when neither exists. */
    Map<String, Object> contact(int pkAccount) {
        Store.User user = store.users.get(pkAccount);
        Store.Group group = store.groups.get(pkAccount);
        Map<String, Object> json = new LinkedHashMap<>();
        if (user != null) {
            json.put("pkAccount", user.pkAccount);
            json.put("name", user.name);
            json.put("emailId", user.email);
            json.put("phone", user.phone);
            json.put("title", user.title);
            json.put("status", user.status);
            json.put("imageURL", user.imageURL);
            json.put("isGroup", 0);
        } else if (group != null) {
            json.put("pkAccount", group.pkAccount);
            json.put("name", group.name);
            json.put("imageURL", group.imageURL);
            json.put("isGroup", 1);
            json.put("isAgencyGroup", group.agency ? "Y" : "N");
            json.put("gOneWay", group.oneWay ? "Y" : "N");
        } else {
            return null;
        }
        return json;
    }

    private Map<String, Object> accountDetails(JsonObject body) {
        Map<String, Object> contact = contact(BackendServer.number(body, "pkAccount"));
        return contact == null ? BackendServer.reply(2021, "No such account")
                : BackendServer.reply(2020, "Account details", contact);
    }

    /** A user's name, phone, title and status; a group takes only its name. */
    private Map<String, Object> updateProfile(JsonObject body) {
        int pk = BackendServer.number(body, "pkAccount");
        Store.User user = store.users.get(pk);
        Store.Group group = store.groups.get(pk);
        if (user != null) {
            user.name = BackendServer.text(body, "name");
            user.phone = BackendServer.text(body, "phone");
            user.title = BackendServer.text(body, "title");
            user.status = BackendServer.text(body, "status");
        } else if (group != null) {
            group.name = BackendServer.text(body, "name");
        } else {
            return BackendServer.reply(2021, "No such account");
        }
        return BackendServer.reply(2028, "updated successfully");
    }

    private Map<String, Object> deleteProfilePhoto(JsonObject body) {
        int pk = BackendServer.number(body, "pkAccount");
        Store.User user = store.users.get(pk);
        Store.Group group = store.groups.get(pk);
        String imageURL = user != null ? user.imageURL : group != null ? group.imageURL : "";
        if (imageURL.isEmpty()) {
            return BackendServer.reply(3008, "There is no profile photo to remove");
        }
        files.remove(fileId(imageURL));
        if (user != null) {
            user.imageURL = "";
        } else {
            group.imageURL = "";
        }
        return BackendServer.reply(2034, "Profile photo removed", contact(pk));
    }

    private Map<String, Object> dndActivate(JsonObject body) {
        Store.User user = store.users.get(BackendServer.number(body, "pkAccount"));
        if (user == null) {
            return BackendServer.reply(2021, "No such account");
        }
        user.dndPermanent = BackendServer.text(body, "dndPermanent");
        user.dndType = BackendServer.text(body, "dndType");
        user.dndDays = values(body, "dnddays", null);
        user.dndStart = BackendServer.text(body, "startDate");
        user.dndEnd = BackendServer.text(body, "endDate");
        return BackendServer.reply(2028, "Do not disturb updated");
    }

    /** Keeps the addresses and answers the registered users among them. */
    private Map<String, Object> uploadContacts(JsonObject body) {
        if (!store.users.containsKey(BackendServer.number(body, "pkAccount"))) {
            return BackendServer.reply(1004, "Unknown account");
        }
        List<String> emails = values(body, "contactList", "emailId");
        List<String> phones = values(body, "PhoneList", "phone");
        store.addressBook.addAll(emails);
        store.addressBook.addAll(phones);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (phones.contains(user.phone) || emails.stream().anyMatch(user.email::equalsIgnoreCase)) {
                found.add(contact(user.pkAccount));
            }
        }
        return found.isEmpty() ? BackendServer.reply(2024, "None of these contacts uses the app", found)
                : BackendServer.reply(2023, "Contacts using the app", found);
    }

    private Map<String, Object> joinAgency(JsonObject body) {
        Store.User user = store.users.get(BackendServer.number(body, "pkAccount"));
        Store.Group group = store.agencyByCode(BackendServer.text(body, "gcode"));
        if (user == null || group == null || !group.password.equals(BackendServer.text(body, "GPassword"))) {
            return BackendServer.reply(2048, "Invalid group code or group password");
        }
        if (!group.members.add(user.pkAccount)) {
            return BackendServer.reply(2048, "You are already a member of " + group.name);
        }
        return BackendServer.reply(2047, "You have joined " + group.name);
    }

    /** The values of a JSON array of strings, or of the given key of each object in it. */
    private static List<String> values(JsonObject body, String key, String field) {
        List<String> list = new ArrayList<>();
        JsonElement array = body.get(key);
        if (array != null && array.isJsonArray()) {
            for (JsonElement item : (JsonArray) array) {
                String value = field == null ? item.getAsString()
                        : BackendServer.text(item.getAsJsonObject(), field);
                if (!value.trim().isEmpty()) {
                    list.add(value.trim());
                }
            }
        }
        return list;
    }

    // ---- Files ----

    /**
     * Multipart POST of network.apicall.UploadFile: the account is in the pkAccount header and
     * isProfilePhoto "Y" makes the file that account's (user's or group's) photo.
     */
    private void uploadFile(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Part part = filePart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
        String pkHeader = exchange.getRequestHeaders().getFirst("pkAccount");
        int pk = BackendServer.parse(pkHeader == null ? "" : pkHeader);
        boolean photo = "Y".equals(exchange.getRequestHeaders().getFirst("isProfilePhoto"));
        Map<String, Object> answer;
        synchronized (store) {
            Store.User user = store.users.get(pk);
            Store.Group group = store.groups.get(pk);
            if (part == null || (user == null && group == null)) {
                answer = BackendServer.reply(2033, "Upload failed");
            } else {
                String id = String.valueOf(++lastFileId);
                files.put(id, part);
                String url = server.getBaseUrl() + FILES.substring(1) + id + "/"
                        + URLEncoder.encode(part.name, StandardCharsets.UTF_8).replace("+", "%20");
                if (photo && user != null) {
                    user.imageURL = url;
                } else if (photo) {
                    group.imageURL = url;
                }
                Map<String, Object> path = new LinkedHashMap<>();
                path.put("filePath", url);
                answer = BackendServer.reply(2032, photo ? "Photo uploaded successfully" : "File uploaded", path);
            }
        }
        server.send(exchange, 200, new Gson().toJson(answer));
    }

    /** GET files/{id}/{name}: the kept bytes. */
    private void download(HttpExchange exchange) throws IOException {
        String id = fileId(exchange.getRequestURI().getPath());
        Part file;
        synchronized (store) {
            file = files.get(id);
        }
        if (file == null) {
            server.send(exchange, 404, "{\"code\":404,\"message\":\"Not found\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.type);
        exchange.sendResponseHeaders(200, file.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file.data);
        }
    }

    /** The id in ".../files/{id}/{name}", or "" for any other address. */
    private static String fileId(String url) {
        int start = url.indexOf(FILES);
        if (start < 0) {
            return "";
        }
        String rest = url.substring(start + FILES.length());
        return rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
    }

    /** A file part of a multipart body. */
    static class Part {
        String name;
        String type;
        byte[] data;
    }

    /**
     * The first part that carries a filename. Part headers may be written "Content-Type:x"
     * without a space, as UploadFile writes them; the data runs to the CRLF before the next
     * boundary.
     */
    static Part filePart(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        // ISO-8859-1 maps each byte to one char, so string indexes are byte indexes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, headerStart);
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            if (next < 0 || headerEnd < 0) {
                return null;
            }
            String header = text.substring(headerStart, Math.min(headerEnd, next));
            int nameAt = header.indexOf("filename=\"");
            if (nameAt >= 0 && headerEnd < next) {
                Part part = new Part();
                part.name = header.substring(nameAt + 10, header.indexOf('"', nameAt + 10));
                int typeAt = header.toLowerCase().indexOf("content-type:");
                part.type = typeAt < 0 ? "application/octet-stream"
                        : header.substring(typeAt + 13).split("\r\n")[0].trim();
                part.data = Arrays.copyOfRange(body, headerEnd + 4, next);
                return part;
            }
            start = next + 2;
        }
        return null;
    }
}
