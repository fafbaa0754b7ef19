package localserver;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import app.network.ApiClient;

/**
 * The local server of the running test for tests that reach ApiClient (stack B): a fresh one per
 * test (per Robolectric application), so what one test adds (members, notices, ...) is not seen by
 * the next ones in the same class loader.
 */
public final class TestServer {
    private static LocalServer server;
    private static Object application;

    public static synchronized LocalServer get() throws IOException {
        if (server == null || application != RuntimeEnvironment.getApplication()) {
            server = LocalServer.start(0);
            application = RuntimeEnvironment.getApplication();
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
