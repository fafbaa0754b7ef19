package com.cyvetra.ver2.controller.member.account

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.member.MemberInfoProvider
import app.member.model.AccountSession
import app.res2.AppHolder
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberAccountFragmentTest {

    private var signedOutNotified = false

    @Before
    fun setUp() {
        Ver2Screens.server()
        AppHolder.application = RuntimeEnvironment.getApplication()
        AppHolder.sharedRepository = object : MemberInfoProvider {
            override val version = "1.0.0"
            override fun isPhoneVerifyEnabled() = true
            override fun shouldShowVersion() = false
            override fun getCartCount(context: Context) = 0
            override fun getNotificationCount(context: Context) = 0
            override fun onSignedOut(context: Context) { signedOutNotified = true }
            override fun onAccountDeleted(context: Context) {}
            override fun clearLocalInfo(context: Context) {}
        }
        val signUp = runBlocking { Ver2Screens.service.signUp("carolm6", "password1", "carolm6@example.com") }
        AccountSession.update(signUp.value!!.data!!.user!!)
    }

    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun signOutEndsTheSession() {
        val activity = Ver2Screens.open(IntentAction.ActionMemberAccount)
        StartTest.shot(activity, "m6_account")
        val signOut = activity.getString(R.string.account_sign_out)
        val row = findText(activity.findViewById(R.id.recycler_view_account), signOut)!!
        (row.parent as View).performClick()
        Ver2Screens.waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("", AccountSession.username)
        assertTrue(signedOutNotified)
        assertNull(runBlocking { Ver2Screens.service.checkSign() }.value!!.data)
    }
}
