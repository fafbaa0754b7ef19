/*
 * Checks Facebook sign-in from the sign-in screen without a real Facebook app: the tap must start
 * the Facebook SDK's activity, and the test answers that request itself with a made-up token. The
 * app then finishes and returns the member as JSON in its result intent; the username must start
 * with facebook_ and match the stored session.
 */
package com.cyvetra.ver2.controller.member.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import app.member.model.AccountSession
import app.member.model.AuthResult
import com.cyvetra.ver2.Ver2MainActivity.IntentAction
import com.cyvetra.ver2.Ver2Screens
import com.cyvetra.ver2.controller.member.auth.membersingin.MemberSignInFragment
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.gson.Gson
import hd.tintint.l.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MemberAuthContainerFragmentTest {

    @Test
    fun facebookTokenSignsInThroughFacebookLogin() {
        Ver2Screens.server()
        val activity = Ver2Screens.open(IntentAction.ActionSignIn)
        activity.findViewById<View>(R.id.iv_fb_sing_in).performClick()
        Ver2Screens.idle()

        // The Facebook SDK's own screen is asked for; it answers with a test user's token.
        val sdk = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, sdk.intent.component!!.className)
        // The request the SDK packed into the intent is read back so the answer carries the same
        // request and its permissions.
        val request = sdk.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        val token = AccessToken("fb-test-user-token", FacebookSdk.getApplicationId(), "10001", request.permissions,
            null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        // Delivers the token result as if the Facebook activity had returned it, which hands
        // control back to the app's login callback.
        shadowOf(activity).receiveResult(sdk.intent, Activity.RESULT_OK,
            Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)))

        Ver2Screens.waitFor { activity.isFinishing }
        val json = shadowOf(activity).resultIntent.getStringExtra(MemberSignInFragment.SIGN_IN_RESULT)
        val user = Gson().fromJson(json, AuthResult::class.java).user!!
        assertTrue(user.username, user.username.startsWith("facebook_"))
        assertEquals(user.username, AccountSession.username)
    }
}
