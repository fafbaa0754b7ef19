/*
 * Checks the sign-up form: a valid entry creates a member the server then accepts, and a too-short
 * name is stopped on the device. setUp opens the sign-in screen and taps its sign-up area before
 * caching the form, so both tests share the activity and form fields; submit fills the name, an
 * email made from it and a fixed password, then taps sign up.
 */
package com.cyvetra.ver2.controller.member.auth.membersingup

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class MemberSignUpFragmentTest {

    private lateinit var activity: Activity
    private lateinit var form: View

    @Before
    fun setUp() {
        Ver2Screens.server()
        activity = Ver2Screens.open(IntentAction.ActionSignIn)
        activity.findViewById<View>(R.id.v_sign_up_touch_area).performClick()
        // Waits for the sign-up form to show before it is looked up.
        Ver2Screens.idle()
        form = activity.findViewById(R.id.sign_up_form_view)
    }

    private fun submit(name: String) {
        Ver2Screens.type(form, R.id.et_user_name, name)
        Ver2Screens.type(form, R.id.et_email, "$name@example.com")
        Ver2Screens.type(form, R.id.et_password, "password1")
        form.findViewById<View>(R.id.bt_sign_up).performClick()
    }

    @Test
    fun signUpCreatesTheMember() {
        submit("bobm3")
        Ver2Screens.waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val signIn = runBlocking { Ver2Screens.service.signInWithCredentials("bobm3", "password1") }
        assertEquals("bobm3", signIn.value!!.data!!.user!!.username)
    }

    @Test
    fun tooShortNameShowsTheTipAndSendsNothing() {
        // A two-letter name is rejected by the form: the tip text shows, no dialog opens and the
        // screen stays open.
        submit("al")
        Ver2Screens.idle()

        val tips = form.findViewById<View>(R.id.et_user_name).findViewById<TextView>(R.id.tv_tips)
        assertEquals(activity.getString(R.string.sign_up_user_name_tips), tips.text.toString())
        StartTest.shot(activity, "sign_up")
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(activity.isFinishing)
    }
}
