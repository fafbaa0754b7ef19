/*
 * Checks that deleting the account signs the member out at once, keeps them signed out after a
 * relaunch, and leaves the old credentials unable to sign in. The test opens the delete screen,
 * ticks the check box, taps delete, confirms with the dialog's right-hand button and waits for the
 * activity to finish before checking the session and the server.
 */
package com.cyvetra.ver2.controller.member.account.delete

import android.app.Activity
import android.view.View
import app.member.model.AccountSession
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import hd.tintint.l.android.StartTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberAccountDeleteFragmentTest {

    @Test
    fun deletedMemberIsSignedOutAtOnceAndAfterARelaunchAndCannotSignInAgain() {
        Ver2Screens.server()
        Ver2Screens.member("alicem13")
        val activity = Ver2Screens.open(IntentAction.ActionMemberAccount)
        Ver2Screens.navigate(activity, R.id.action_to_deleteFragment)
        activity.findViewById<View>(R.id.iv_check_box).performClick()
        // Lets the check box click settle before the screenshot and the delete tap.
        Ver2Screens.idle()
        StartTest.shot(activity, "delete_account")
        activity.findViewById<View>(R.id.tv_btn_action_delete).performClick()
        StartTest.shot(ShadowDialog.getLatestDialog().window!!.decorView, "delete_account_confirm")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        Ver2Screens.waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // what the member tab shows: its sign-in title, not the deleted member
        assertEquals("", AccountSession.username)
        StartTest.launch(R.id.btn_next_time)
        assertEquals("", AccountSession.username)
        // A null data from sign-in with the deleted member's password shows the server rejects
        // those credentials.
        assertNull(runBlocking { Ver2Screens.service.signInWithCredentials("alicem13", "secret123") }.value!!.data)
    }
}
