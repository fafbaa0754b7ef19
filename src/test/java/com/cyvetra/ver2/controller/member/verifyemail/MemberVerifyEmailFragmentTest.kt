package com.cyvetra.ver2.controller.member.verifyemail

import android.view.View
import android.widget.Button
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import localserver.TestServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberVerifyEmailFragmentTest {

    @Test
    fun sendMailsACodeAndStartsTheCountdown() {
        Ver2Screens.server()
        Ver2Screens.member("alicem8")
        val activity = Ver2Screens.open(IntentAction.ActionMemberVerifyEmail)
        val button = activity.findViewById<View>(R.id.btn_submit).findViewById<Button>(R.id.button)
        button.performClick()
        Ver2Screens.waitFor { button.text.startsWith("Email verify countdown 0:") }

        StartTest.shot(activity, "m8_verify_email")
        assertNotNull(TestServer.get().emailCode("alicem8"))
        assertFalse(button.isEnabled)
    }
}
