/*
 * Drives the Login and Signup screens with real touch events against the shared TestServer. The
 * sign-in test creates a member, types its credentials, taps the button and waits for the screen
 * to finish. It then checks the result code, the saved auth token and the login status. The signup
 * test checks that the terms link opens only when the touch is released.
 */
package hd.tintint.l.android.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.UserPrefs;
import app.http.LocalBackend;
import hd.tintint.l.android.R;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signInSavesTheTokenAndRecordsTheMember() throws Exception {
        // Points ApiClient at the shared server before the screen is built, so the screen's
        // requests reach it.
        TestServer.get();
        // Creates the member on the server so the sign in below has an account to match.
        LocalBackend.signUp("alicem14");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.tt_login_id)).setText("alicem14");
        ((EditText) login.findViewById(R.id.tt_login_password)).setText("secret12");
        View button = login.findViewById(R.id.tt_login_btn);
        // A DOWN and UP pair is sent, not performClick, so the button's own touch handling runs as
        // it would for a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        // Sign in finishes asynchronously, and isFinishing turning true marks that the screen has
        // set its result.
        LocalBackend.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertFalse(login.getSharedPreferences("login", Context.MODE_PRIVATE).getString("authtoken", "").isEmpty());
        assertEquals("1", UserPrefs.loginStatus);
    }

    @Test
    public void signupTermsOpenOnATapNotOnTouchDown() throws Exception {
        TestServer.get();
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        View root = signup.getWindow().getDecorView();
        int[] at = new int[2];
        signup.findViewById(R.id.tt_signup_agree).getLocationInWindow(at);
        // Touches one pixel inside the agree view's top-left corner, in window coordinates, and
        // sends the touch to the decor view so normal dispatch picks the target.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        assertNull(shadowOf(signup).getNextStartedActivity());
        // The UP comes 10 ms later at the same point, so it counts as a tap, and the looper is
        // idled so any posted click runs before the started activity is read.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent terms = shadowOf(signup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString().endsWith("/home/terms"));
    }
}
