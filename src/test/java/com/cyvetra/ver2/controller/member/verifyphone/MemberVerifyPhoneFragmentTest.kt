/*
 * Checks phone verification: a number is typed and submitted, the code entry appears, and the code
 * the local test server holds for the member is set on the et_fake_type field; the screen must
 * then return to the account screen with the phone stored and marked verified.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import android.view.View
import android.widget.EditText
import app.member.model.AccountSession
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import localserver.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberVerifyPhoneFragmentTest {

    @Test
    fun smsCodeVerifiesThePhone() {
        Ver2Screens.server()
        Ver2Screens.member("alicem10")
        val activity = Ver2Screens.open(IntentAction.ActionMemberAccount)
        Ver2Screens.navigate(activity, R.id.action_memberAccountFragment_to_memberVerifyPhoneFragment)
        val root = activity.findViewById<View>(R.id.nav_host_fragment_container)
        // Typing starts only once the number field is shown.
        Ver2Screens.waitFor { root.findViewById<View>(R.id.et_phone_number).isShown }
        Ver2Screens.type(root, R.id.et_phone_number, "0912345678")
        StartTest.shot(activity, "verify_phone")
        root.findViewById<View>(R.id.btn_submit_phone_verify).performClick()
        Ver2Screens.waitFor { root.findViewById<View>(R.id.tv_type_code_value_1).isShown }

        StartTest.shot(activity, "verify_phone_code")
        // Setting the whole code at once is enough to finish verification; no submit button is
        // tapped.
        root.findViewById<EditText>(R.id.et_fake_type).setText(TestServer.get().phoneCode("alicem10"))
        Ver2Screens.waitFor { Ver2Screens.destination(activity) == R.id.memberAccountFragment }

        assertTrue(AccountSession.phoneVerified)
        assertEquals("0912345678", AccountSession.phone)
    }
}
