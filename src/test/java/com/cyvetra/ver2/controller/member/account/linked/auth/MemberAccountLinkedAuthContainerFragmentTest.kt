/*
 * Checks that a member signed in only through Facebook can create a username-and-password login
 * from the linked accounts screen. The test makes a Facebook user the session, navigates two
 * levels down to the auth container, visits and leaves the sign-in form, fills the sign-up form
 * and waits to return to the linked accounts screen; the typed credentials must then sign in.
 */
package com.cyvetra.ver2.controller.member.account.linked.auth

import android.view.View
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberAccountLinkedAuthContainerFragmentTest {

    @Test
    fun facebookOnlyMemberCreatesATinTintLogin() {
        Ver2Screens.server()
        // The session is the user returned by the Facebook sign-in, so the member starts with only
        // that login.
        Ver2Screens.session(runBlocking { Ver2Screens.service.facebookSignIn("fb-carol") }.value!!.data!!.user!!)
        val activity = Ver2Screens.open(IntentAction.ActionMemberAccount)
        Ver2Screens.navigate(activity, R.id.action_memberAccountFragment_to_memberAccountLinkedFragment)
        Ver2Screens.navigate(activity, R.id.action_memberAccountLinkedFragment_to_memberAccountLinkedAuthContainerFragment)
        // "Already have a login" opens the sign-in form; back returns to the sign-up form.
        activity.findViewById<View>(R.id.tv_btn_action_sign_in).performClick()
        Ver2Screens.idle()
        StartTest.shot(activity, "linked_sign_in")
        activity.onBackPressed()
        Ver2Screens.idle()
        val form = activity.findViewById<View>(R.id.sign_up_form_view)
        Ver2Screens.type(form, R.id.et_user_name, "carolm12")
        Ver2Screens.type(form, R.id.et_email, "carolm12@example.com")
        Ver2Screens.type(form, R.id.et_password, "password1")
        StartTest.shot(activity, "linked_sign_up")
        form.findViewById<View>(R.id.bt_sign_up).performClick()
        Ver2Screens.waitFor { Ver2Screens.destination(activity) == R.id.memberAccountLinkedFragment }

        // Signing in through the service with the typed name and password confirms the server
        // stored the new login.
        val signIn = runBlocking { Ver2Screens.service.signInWithCredentials("carolm12", "password1") }
        assertEquals("carolm12", signIn.value!!.data!!.user!!.username)
    }
}
