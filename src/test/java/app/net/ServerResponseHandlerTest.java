/*
 * Checks how the network handlers turn server answers into callbacks. Failures of an order call
 * and a cart call arrive with code 0 and their messages. A server in maintenance is reported by
 * broadcast instead of reaching the handler. A non-200 HTTP status becomes code -1 with the
 * unknown-error string. Each test starts LocalBackend before and stops it after, so requests go to
 * the in-process server named by the tintint.server property.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cyvetra.android.webservices.controller.TTCartController;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.http.LocalBackend;
import app.http.LocalBackend.Json;
import app.res.StringResources;
import app.services.EditorServices;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseHandlerTest {

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
    }

    @Test
    public void failuresPassCodeAndMessagesInJsonAndXml() {
        Json info = new Json();
        EditorServices.orderApi.getOrderInfo("1", info);
        // awaitDone runs the main looper until onResult has stored the code.
        assertEquals(0, info.awaitDone().resultCode);
        assertFalse(info.resultError.isEmpty());

        final String[] got = new String[3];
        // got is an array so the anonymous handler can write into it. got[0] is set after got[1],
        // so once got[0] is non-null the message is already stored.
        EditorServices.cartController.calculatePrice(new TTCartController.CheckoutInfo(), null, new ArrayList<NameValuePair>(), new CartResultHandler(null) {
            @Override
            public void onResult(int c, String message, String errorMesage, String exception, TTCartController.CartItem cart) {
                got[1] = message;
                got[0] = String.valueOf(c);
            }
        });
        LocalBackend.await(() -> got[0] != null);
        assertEquals("0", got[0]);
        // The message carries the code string 0100, not readable text.
        assertEquals("0100", got[1]);
    }

    @Test
    public void maintenanceIsBroadcastInsteadOfDelivered() {
        // Maintenance is switched on before the request is made.
        LocalBackend.server.setMaintenance(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] completed = new boolean[1];
        EditorServices.orderApi.getOrderHistory("20", "0", new JsonObjectHandler(activity) {
            @Override
            public void onResult(int code, String message, String errorMessage, JSONObject jsonBody) {
                completed[0] = true;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Polls until the application has sent any broadcast.
        LocalBackend.await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.cyvetra.android.webservices.event.ACTION_SERVER_RESPONSE", sent.getAction());
        // The extra must be 99; the default 0 passed to getIntExtra would show up if it were
        // missing.
        assertEquals(99, sent.getIntExtra("code", 0));
        // completed stays false, because the maintenance answer goes out only as the broadcast and
        // never reaches onResult.
        assertFalse(completed[0]);
    }

    @Test
    public void non200AnswerBecomesCodeMinusOne() throws Exception {
        // A second server on a free port answers every path with 503, and the -1 length means no
        // body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        failing.start();
        // This overrides the property that LocalBackend.start set, so the config call reaches the
        // failing server; tearDown clears the property afterwards.
        System.setProperty("tintint.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            Json config = new Json();
            EditorServices.configApi.getAppConfig(config);
            assertEquals(-1, config.awaitDone().resultCode);
            // The error text is the app's own unknown-error string, not anything from the server.
            assertEquals(RuntimeEnvironment.getApplication().getString(StringResources.com_tt_webservice_has_unknown_error), config.resultError);
        } finally {
            // stop(0) shuts the server at once, without waiting for open exchanges.
            failing.stop(0);
        }
    }
}
