/*
 * Checks the maintenance round trip on the shared TestServer. With maintenance on, setting up
 * MainView leads to TTMaintainActivity being started, and the screen built from that intent shows
 * the server's message. With maintenance off, calling TTApp's foreground listener must start
 * AppLaunch. Each wait polls the application's started activities because the requests answer
 * asynchronously.
 */
package hd.tintint.l.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import app.http.LocalBackend;
import hd.tintint.l.android.AppLaunch;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTApp;
import hd.tintint.l.android.TTMaintainActivity;
import localserver.LocalServer;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TTServerReceiverTest {

    @Test
    public void code99OpensTheMaintenanceScreenAndForegroundAfterRestoreRelaunches() throws Exception {
        LocalServer server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // Set before MainView is built, so its first requests already get the maintenance answer.
        server.setMaintenance(true);

        ActivityController<MainView> main = Robolectric.buildActivity(MainView.class).setup();
        Intent[] next = new Intent[1];
        // Started intents are taken one per poll, so other activities started in between are
        // passed over, and the last one taken stays in next[0].
        LocalBackend.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(TTMaintainActivity.class.getName()));
        ActivityController<TTMaintainActivity> maintain = Robolectric.buildActivity(TTMaintainActivity.class, next[0]).setup();
        // MainView is paused, stopped and destroyed by hand before the maintenance screen is
        // checked.
        main.pause().stop().destroy(); // CLEAR_TASK
        assertEquals("The service is under maintenance.", ((TextView) maintain.get().findViewById(R.id.txt_maintain_message)).getText().toString());

        // Back in the foreground once the server is restored: TTApp's process ON_START observer
        // runs (Robolectric starts no process lifecycle, so it is called as ProcessLifecycleOwner would).
        server.setMaintenance(false);
        ((TTApp) app).new AppLifecycleListener().onMoveToForeground();
        // Polls the same way, now for AppLaunch.
        LocalBackend.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(AppLaunch.class.getName()));
    }
}
