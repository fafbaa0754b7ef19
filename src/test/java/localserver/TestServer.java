package localserver;

import java.io.IOException;

/**
 * The one local server of a test class loader for tests that reach ApiClient (stack B): it reads
 * the tintint.server property once per class loader, so these tests share this server (and its
 * members: use names of your own).
 */
public final class TestServer {
    private static LocalServer server;

    public static synchronized LocalServer get() throws IOException {
        if (server == null) {
            server = LocalServer.start(0);
        }
        System.setProperty("tintint.server", server.baseUrl());
        server.setMaintenance(false);
        return server;
    }
}
