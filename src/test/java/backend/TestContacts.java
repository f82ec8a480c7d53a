package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * For the meeting tests: serves iaGetSecuredContacts as the given accounts, until ContactsApi
 * (written on the contacts branch) answers it from stored contacts.
 */
public final class TestContacts {

    private TestContacts() {
    }

    public static void serve(BackendServer server, int... pkAccounts) {
        server.route("/api/v5/Profile/iaGetSecuredContacts", body -> {
            List<Map<String, Object>> contacts = new ArrayList<>();
            for (int pk : pkAccounts) {
                Store.User user = server.getStore().users.get(pk);
                Map<String, Object> contact = new LinkedHashMap<>();
                contact.put("pkAccount", user.pkAccount);
                contact.put("name", user.name);
                contact.put("emailId", user.email);
                contact.put("imageURL", user.imageURL);
                contacts.add(contact);
            }
            return BackendServer.reply(2023, "Secured contacts", contacts);
        });
    }
}
