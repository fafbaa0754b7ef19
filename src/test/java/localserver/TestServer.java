package localserver;

import java.io.IOException;

/**
 * The one local server of a test class loader. The app's address getters reach it through the
 * tintint.server property; ApiClient reads that once per class loader, so every test there shares
 * this server (and its members: use names of your own).
 */
public final class TestServer {
    private static LocalServer server;

    public static synchronized LocalServer get() throws IOException {
        if (server == null) {
            server = LocalServer.start(0);
            System.setProperty("tintint.server", server.baseUrl());
        }
        server.setMaintenance(false);
        return server;
    }
}
