/*
 * Checks that signing out from the member account screen ends the session on the device and on the
 * server, and that a relaunch does not bring it back. The test taps the sign-out row, waits for
 * the activity to finish, then checks the result code, the stored username and the server's sign
 * check.
 */
package com.cyvetra.ver2.controller.member.account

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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberAccountFragmentTest {

    @Test
    fun signOutEndsTheSessionAndARelaunchKeepsItEnded() {
        Ver2Screens.server()
        Ver2Screens.member("carolm6")
        val activity = Ver2Screens.open(IntentAction.ActionMemberAccount)
        StartTest.shot(activity, "account")
        val signOut = activity.getString(R.string.account_sign_out)
        (Ver2Screens.findText(activity.findViewById(R.id.recycler_view_account), signOut)!!.parent as View).performClick()
        Ver2Screens.waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("", AccountSession.username)
        // A null data from the sign check means the server sees no signed-in member.
        assertNull(runBlocking { Ver2Screens.service.checkSign() }.value!!.data)
        StartTest.launch(R.id.btn_next_time)
        assertEquals("", AccountSession.username)
    }
}
