package backend;

/** Makes the backend answer one path with a fixed HTTP status and JSON body, as a server that ends the session (code 3020) does. */
public class FixedAnswer {

    public static void set(BackendServer server, String path, int status, String json) {
        server.serve(path, exchange -> {
            exchange.getRequestBody().readAllBytes();
            server.send(exchange, status, json);
        });
    }
}
