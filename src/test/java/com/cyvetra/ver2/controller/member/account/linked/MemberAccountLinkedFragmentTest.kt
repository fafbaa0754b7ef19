/*
 * Checks linking a Facebook account whose token is already in use, then unlinking it. Handing the
 * activity's view model a login result brings up a dialog; confirming it leaves facebook linked,
 * and the row's button with a second confirmation removes it. Each step waits on linked(), which
 * reads the linked accounts from the server's sign check.
 */
package com.cyvetra.ver2.controller.member.account.linked

import android.view.View
import androidx.lifecycle.ViewModelProvider
import account.linked.MemberAccountLinkedViewModel
import app.repository.AccountLinkedRepositoryImpl
import app.repository.MemberRepository
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import com.facebook.AccessToken
import com.facebook.login.LoginResult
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
class MemberAccountLinkedFragmentTest {

    /**
     * Reads the server's view of the signed-in member; the !! throws if no member is signed in.
     */
    private fun linked() = runBlocking { Ver2Screens.service.checkSign() }.value!!.data!!.linkedAccounts

    @Test
    fun conflictMergesWithForceThenDisconnectUnlinks() {
        Ver2Screens.server()
        // Signs in once with the same Facebook token before the member exists, so the token is
        // already in use when the member links it.
        runBlocking { Ver2Screens.service.facebookSignIn("fb-shared") }
        Ver2Screens.member("alicem11")
        val activity = Ver2Screens.open(IntentAction.ActionMemberAccount)
        Ver2Screens.navigate(activity, R.id.action_memberAccountFragment_to_memberAccountLinkedFragment)

        // What the Facebook SDK callback hands over after its login.
        val token = AccessToken("fb-shared", "1234567890", "fb-user", null, null, null, null, null, null, null)
        // Taken from the activity's ViewModelProvider, so this is the activity-scoped instance;
        // the login result is fed in directly instead of going through the Facebook login screen.
        ViewModelProvider(activity, AccountLinkedRepositoryImpl(MemberRepository.getInstance()))[MemberAccountLinkedViewModel::class.java]
            .setFacebookSignInResult(LoginResult(token, null, emptySet(), emptySet()))
        Ver2Screens.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        Ver2Screens.waitFor { linked() == "facebook" }

        val list = activity.findViewById<View>(R.id.rv_account_linked)
        Ver2Screens.waitFor { Ver2Screens.findText(list, "facebook") != null }
        StartTest.shot(activity, "linked_accounts")
        (Ver2Screens.findText(list, "facebook")!!.parent as View).findViewById<View>(R.id.tv_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_right).performClick()
        // Waits until the server reports no linked account, so the assertion below reads a settled
        // value.
        Ver2Screens.waitFor { linked() == "" }
        assertEquals("", linked())
    }
}
