package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import okhttp3.Cookie;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import api.MemberApi;
import app.net.JsonObjectHandler;
import app.net.StringResultHandler;
import app.res.TTSdkConfig;
import app.services.EditorServices;

/**
 * Test support: the local server started in-process and reached through the tintint.server
 * setting, a cookie store of the tests' own, and waiting for handler results on the main looper.
 */
public final class LocalBackend {
    public static LocalServer server;

    private LocalBackend() {}

    public static void start() throws IOException {
        server = LocalServer.start(0);
        System.setProperty("tintint.server", server.baseUrl());
        TTSdkConfig.init(RuntimeEnvironment.getApplication(), "luzern-android", false);
        TTSdkConfig.setAppKeySource(() -> "test-device");
        final HashMap<String, List<Cookie>> jar = new HashMap<>();
        TTSdkConfig.setCookieStore(() -> jar);
    }

    public static void stop() {
        server.stop();
        System.clearProperty("tintint.server");
    }

    /** Runs the main looper until done holds (handlers deliver onComplete there). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A JsonObjectHandler that keeps what it was given. */
    public static class Json extends JsonObjectHandler {
        public volatile boolean done;
        public int resultCode;
        public String resultError;
        public JSONObject body;

        public Json() {
            super(null);
        }

        @Override
        public void onResult(int code, String message, String errorMessage, JSONObject jsonBody) {
            resultCode = code;
            resultError = errorMessage;
            body = jsonBody;
            done = true;
        }

        public Json awaitDone() {
            await(() -> done);
            return this;
        }
    }

    /** Action of EditorServices that keeps the code it was given. */
    public static class Action extends EditorServices.ActivityAction {
        public volatile boolean done;
        public int resultCode;

        public Action() {
            super(null);
        }

        @Override
        public void perform(int status, String successMsg, String errorMsg) {
            resultCode = status;
            done = true;
        }

        public Action awaitDone() {
            await(() -> done);
            return this;
        }
    }

    /** Signs up a new member through MemberApi; the session cookie lands in the test's store. */
    public static void signUp(String username) {
        final boolean[] done = new boolean[1];
        final int[] result = new int[1];
        MemberApi.getInstance().signUp(username, "secret12", username + "@example.com", "TW", "zh-TW", new StringResultHandler(null) {
            @Override
            public void onResult(int c, String message, String errorMessage, String value) {
                result[0] = c;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        assertEquals(1, result[0]);
    }
}
