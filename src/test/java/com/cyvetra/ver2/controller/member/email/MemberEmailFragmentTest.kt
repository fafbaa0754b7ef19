/*
 * Checks changing the member's email: the new address is typed into both fields, the change button
 * is tapped, and once a dialog shows the server must already hold the new address. Confirming the
 * dialog with its right-hand button must then navigate to the verify email screen.
 */
package com.cyvetra.ver2.controller.member.email

import android.view.View
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberEmailFragmentTest {

    @Test
    fun newEmailTypedTwiceIsSavedThenVerifyOpens() {
        Ver2Screens.server()
        Ver2Screens.member("alicem7")
        val activity = Ver2Screens.open(IntentAction.ActionMemberAccount)
        Ver2Screens.navigate(activity, R.id.action_memberAccountFragment_to_memberEmailFragment)
        // Fields are looked up inside the navigation host, which holds the current fragment's
        // views.
        val root = activity.findViewById<View>(R.id.nav_host_fragment_container)
        Ver2Screens.type(root, R.id.et_new_email, "alice2@example.com")
        Ver2Screens.type(root, R.id.et_new_email_confirm, "alice2@example.com")
        StartTest.shot(activity, "email")
        root.findViewById<View>(R.id.bt_change_email).performClick()
        // Waiting for the dialog gives the request time to finish before the server is asked.
        Ver2Screens.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        assertEquals("alice2@example.com", runBlocking { Ver2Screens.service.checkSign() }.value!!.data!!.email)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        Ver2Screens.idle()
        assertEquals(R.id.memberVerifyEmailFragment, Ver2Screens.destination(activity))
    }
}
