/*
 * Checks the username-and-password sign-in form against a server holding one member. setUp
 * registers the member before each test; signIn opens the screen, fills both fields and taps the
 * button without waiting, so each test waits for its own outcome: a finished activity returning
 * the member and setting the session, or an error dialog with the server's message while the
 * activity stays open.
 */
package com.cyvetra.ver2.controller.member.auth.membersingin

import android.app.Activity
import android.widget.TextView
import app.member.model.AccountSession
import app.member.model.AuthResult
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import com.google.gson.Gson
import hd.tintint.l.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberSignInFragmentTest {

    @Before
    fun setUp() {
        Ver2Screens.server()
        // Registers the member through the service, not the UI, so both tests start with an
        // existing account.
        runBlocking { Ver2Screens.service.signUp("alicem2", "secret123", "alicem2@example.com") }
    }

    private fun signIn(password: String): Activity {
        val activity = Ver2Screens.open(IntentAction.ActionSignIn)
        val form = activity.findViewById<android.view.View>(R.id.sign_in_form_view)
        Ver2Screens.type(form, R.id.et_user_name, "alicem2")
        Ver2Screens.type(form, R.id.et_password, password)
        StartTest.shot(activity, "sign_in")
        form.findViewById<android.view.View>(R.id.bt_sign_in).performClick()
        return activity
    }

    @Test
    fun signInReturnsTheMemberToTheCaller() {
        val activity = signIn("secret123")
        Ver2Screens.waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent carries the signed-in member as JSON under SIGN_IN_RESULT, decoded
        // here with Gson into AuthResult.
        val json = shadowOf(activity).resultIntent.getStringExtra(MemberSignInFragment.SIGN_IN_RESULT)
        assertEquals("alicem2", Gson().fromJson(json, AuthResult::class.java).user!!.username)
        assertEquals("alicem2", AccountSession.username)
    }

    @Test
    fun wrongPasswordShowsTheServerMessage() {
        val activity = signIn("wrongpass1")
        Ver2Screens.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message)
        StartTest.shot(ShadowDialog.getLatestDialog().window!!.decorView, "sign_in_error")
        assertEquals("wrong username or password", message.text.toString())
        // Only the dialog shows; a failed sign-in must not close the screen.
        assertEquals(false, activity.isFinishing)
    }
}
