/*
 * Checks CrashHandler on an uncaught exception in a MainView: it finishes the activity, starts
 * AppLaunch and calls System.exit. It also checks that the relaunched AppLaunch shows the app
 * error toast. A temporary SecurityManager turns the exit into a NoExit exception. The test
 * catches and records that exception, then puts the previous manager back.
 */
package app.editor.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import hd.tintint.l.android.AppLaunch;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** Turns the handler's System.exit into an exception, so the test's JVM lives on. */
    private static class NoExit extends SecurityException { }

    @Test
    @SuppressWarnings("removal")
    public void aCrashInMainViewRelaunchesTheStartWithTheCrashToast() throws Exception {
        // Starts the shared local server before MainView is built.
        TestServer.get();
        Application app = RuntimeEnvironment.getApplication();
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only the exit is intercepted.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new NoExit(); }
        });
        boolean exited = false;
        try {
            new CrashHandler(main).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (NoExit e) {
            exited = true;
        } finally {
            // Restored in finally, so the JVM is left with its previous manager even when the call
            // throws something other than NoExit.
            System.setSecurityManager(before);
        }
        assertTrue(exited);
        assertTrue(main.isFinishing());

        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLaunch.class.getName(), relaunch.getComponent().getClassName());
        // Creating the relaunched activity from its intent is what shows the toast read next.
        Robolectric.buildActivity(AppLaunch.class, relaunch).create();
        assertEquals(app.getString(R.string.error_app), ShadowToast.getTextOfLatestToast());
    }
}
