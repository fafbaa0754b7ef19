package localserver;

import java.io.IOException;

import app.network.ApiClient;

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
        // ApiClient builds its Retrofit at its first use (TTApp's cookie store reaches it), with
        // whatever address was set then: another test's server, since stopped, or none. It is
        // pointed at this server here, as a fresh start would have it.
        ApiClient.INSTANCE.setRetrofit(ApiClient.INSTANCE.getRetrofit().newBuilder().baseUrl(server.baseUrl() + "/").build());
        return server;
    }
}
