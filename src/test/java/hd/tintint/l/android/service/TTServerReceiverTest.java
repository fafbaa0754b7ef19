package hd.tintint.l.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.LifecycleDispatcher;
import androidx.lifecycle.ProcessLifecycleOwner;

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
import hd.tintint.l.android.TTMaintainActivity;
import localserver.LocalServer;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TTServerReceiverTest {

    @Test
    public void code99OpensTheMaintenanceScreenAndForegroundAfterRestoreRelaunches() throws Exception {
        LocalServer server = TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        // Android starts the process lifecycle from its startup provider (ProcessLifecycleInitializer),
        // which Robolectric doesn't install: its two steps are taken here.
        LifecycleDispatcher.init(app);
        ProcessLifecycleOwner.init$lifecycle_process_release(app);
        server.setMaintenance(true);

        ActivityController<MainView> main = Robolectric.buildActivity(MainView.class).setup();
        Intent[] next = new Intent[1];
        LocalBackend.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(TTMaintainActivity.class.getName()));
        ActivityController<TTMaintainActivity> maintain = Robolectric.buildActivity(TTMaintainActivity.class, next[0]).setup();
        main.pause().stop().destroy(); // CLEAR_TASK
        assertEquals("The service is under maintenance.", ((TextView) maintain.get().findViewById(R.id.txt_maintain_message)).getText().toString());

        // The app goes to the background and comes back once the server is restored.
        maintain.pause().stop();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        server.setMaintenance(false);
        maintain.start().resume();
        LocalBackend.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(AppLaunch.class.getName()));
    }
}
