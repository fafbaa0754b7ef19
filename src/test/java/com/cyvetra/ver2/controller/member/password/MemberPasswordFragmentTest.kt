/*
 * Checks changing the password: the current password and the new one twice are typed, the change
 * button is tapped, and the screen must return to the account screen. Both passwords are then
 * tried against the server, and only the new one may sign in.
 */
package com.cyvetra.ver2.controller.member.password

import android.view.View
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberPasswordFragmentTest {

    @Test
    fun newPasswordSignsInAndTheOldOneFails() {
        Ver2Screens.server()
        Ver2Screens.member("alicem9")
        val activity = Ver2Screens.open(IntentAction.ActionMemberAccount)
        Ver2Screens.navigate(activity, R.id.action_memberAccountFragment_to_memberPasswordFragment)
        val root = activity.findViewById<View>(R.id.nav_host_fragment_container)
        Ver2Screens.type(root, R.id.et_now_password, "secret123")
        Ver2Screens.type(root, R.id.et_new_password, "newsecret1")
        Ver2Screens.type(root, R.id.et_new_password_confirm, "newsecret1")
        StartTest.shot(activity, "password")
        root.findViewById<View>(R.id.bt_change_password).performClick()
        // Returning to the account screen is the sign the test takes that the change was saved.
        Ver2Screens.waitFor { Ver2Screens.destination(activity) == R.id.memberAccountFragment }

        val service = Ver2Screens.service
        assertNotNull(runBlocking { service.signInWithCredentials("alicem9", "newsecret1") }.value!!.data)
        // A null data means the server refused the old password.
        assertNull(runBlocking { service.signInWithCredentials("alicem9", "secret123") }.value!!.data)
    }
}
