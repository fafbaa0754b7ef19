/*
 * Applies a sign-in result delivered as JSON in an Intent extra: it saves the auth token, updates
 * the account session from the returned user and syncs web client cookies.
 */
package app.cart

import android.content.Context
import android.content.Intent
import app.core.UserPrefs
import app.http.WebServiceClient
import app.member.model.AccountSession
import app.member.model.AuthResult
import com.google.gson.Gson

class SignInResultHandler {
    companion object {
        fun handleSignInResult(context: Context, data: Intent?) {
            val jsonResult = data?.getStringExtra("com.cyvetra.ver2.controller.member.auth.membersingin.MemberSignInFragment.SIGN_IN_RESULT")
            val result = Gson().fromJson(jsonResult, AuthResult::class.java)

            UserPrefs.authToken = result.authToken
            UserPrefs.save(context)
            result.user?.apply {
                AccountSession.update(this)
            }

            // Login details are read from AccountSession, so if the result carried no user, the
            // session values already held are used.
            AccountSession.apply {
                UserPrefs.setLoggedIn(context, this.username, this.nickname, this.linkedAccounts)
            }

            WebServiceClient.getInstance().syncCookies()
        }
    }
}
