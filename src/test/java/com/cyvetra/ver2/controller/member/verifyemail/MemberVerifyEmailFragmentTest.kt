/*
 * Checks email verification end to end: the member opens the email row and the verify screen and
 * sends a code, which starts a countdown and disables the button. The test reads the code from the
 * local test server, backs out, stops the activity, confirms the code through the server's link
 * and restarts it; the session must then show the email verified, and a fresh account screen the
 * verified label.
 */
package com.cyvetra.ver2.controller.member.verifyemail

import android.os.Looper
import android.view.View
import android.widget.Button
import app.member.model.AccountSession
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import hd.tintint.l.android.StartTest
import localserver.TestServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberVerifyEmailFragmentTest {

    @Test
    fun sendMailsACodeAndTheAccountScreenShowsTheEmailVerifiedOnceItIs() {
        Ver2Screens.server()
        Ver2Screens.member("alicem8")
        val activity = Ver2Screens.open(IntentAction.ActionMemberAccount)
        val emailRow = activity.getString(R.string.account_email_title)
        (Ver2Screens.findText(activity.findViewById(R.id.recycler_view_account), emailRow)!!.parent as View).performClick()
        Ver2Screens.idle()
        activity.findViewById<View>(R.id.v_email_group).performClick()
        Ver2Screens.idle()
        val button = activity.findViewById<View>(R.id.btn_submit).findViewById<Button>(R.id.button)
        button.performClick()
        // Waiting for the countdown text means the send has gone through before the code is read.
        Ver2Screens.waitFor { button.text.toString() == "Email verify countdown 1:00" }
        StartTest.shot(activity, "verify_email")

        val code = TestServer.get().emailCode("alicem8")
        assertNotNull(code)
        assertFalse(button.isEnabled)

        // back on the account screen, the member leaves the app for the mail's link, and comes back
        activity.onBackPressed()
        activity.onBackPressed()
        // Pausing and stopping the activity, then advancing the main looper by a second, mimics
        // the member leaving the app while the link is opened.
        Ver2Screens.controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        URL(TestServer.get().baseUrl() + "/account/confirm_email?code=" + code).readText()
        // Restart and resume bring the activity back to the foreground; the test then waits for
        // the session's verified flag.
        Ver2Screens.controller.restart().start().resume()
        Ver2Screens.waitFor { AccountSession.emailVerified }
        activity.finish()
        val reopened = Ver2Screens.open(IntentAction.ActionMemberAccount)
        StartTest.shot(reopened, "account_verified")
        assertNotNull(Ver2Screens.findText(reopened.findViewById(R.id.recycler_view_account), reopened.getString(R.string.account_email_verified)))
    }
}
