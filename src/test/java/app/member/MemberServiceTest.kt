/*
 * Runs the member API against the local test server. It covers sign-up, credential sign-in and
 * checkSign, the error text for a wrong password, and a relaunch that signs in again with a token
 * saved in UserPrefs. setUp gives the SDK config a fixed device key and a ShareCallbackImpl cookie
 * store, which is where the session cookie is later looked up. launchSignIn turns AccountApi's
 * callback into a blocking wait.
 */
package app.member

import android.content.Intent
import app.cart.AccountApi
import app.cart.SignInResultHandler
import app.core.UserPrefs
import app.member.model.AccountSession
import app.member.model.AuthResult
import app.network.ApiClient
import app.network.ApiResponse
import app.network.Result
import com.cyvetra.ver2.controller.member.auth.membersingin.MemberSignInFragment
import com.google.gson.Gson
import hd.tintint.l.android.AppLaunch
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import app.res.TTSdkConfig
import eb.ShareCallbackImpl
import kotlinx.coroutines.runBlocking
import localserver.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import photopicker.grouping.AppKeySource
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemberServiceTest {
    /**
     * This is a getter, so each use builds a fresh controller from ApiClient, after setUp has
     * configured the SDK.
     */
    private val service get() = ApiClient.createMemberController()

    @Before
    fun setUp() {
        // Called only for its effect; the returned server is not kept.
        TestServer.get()
        val app = RuntimeEnvironment.getApplication()
        TTSdkConfig.init(app, "appkey", false)
        TTSdkConfig.setAppKeySource(object : AppKeySource { override fun getKey() = "device-1" })
        TTSdkConfig.setCookieStore(ShareCallbackImpl())
    }

    @Test
    fun signUpThenSignInKeepsTheSessionInTheSharedStore() = runBlocking {
        // Code 1 means success throughout, and value!! fails the test if the Result carries no
        // response.
        assertEquals(1, service.signUp("alice", "secret1", "alice@example.com").value!!.code)
        val signIn = service.signInWithCredentials("alice", "secret1").value!!
        assertEquals(1, signIn.code)
        assertEquals("alice", signIn.data!!.user!!.username)

        assertEquals("alice", service.checkSign().value!!.data!!.username)
        val cookies = TTSdkConfig.getCookieStore().getGroupedItems()["127.0.0.1"]!!
        assertTrue(cookies.any { it.name() == "sid" })
    }

    @Test
    fun wrongPasswordCarriesTheServerMessage() = runBlocking {
        // The sign-up result is not checked; only the later sign-in with the wrong password
        // matters.
        service.signUp("bob", "secret1", "bob@example.com")
        val response = service.signInWithCredentials("bob", "wrong-password").value!!
        // A refused sign-in comes back as code 0 with the server's text in errMsg, not as a thrown
        // error.
        assertEquals(0, response.code)
        assertEquals("wrong username or password", response.errMsg)
    }

    /** AppLaunch.verifyAndSync's call: the saved token, signed with HMAC-SHA256 as hex, to member/signin. */
    private fun launchSignIn(): ApiResponse<AuthResult> {
        // The saved token is signed with HMAC-SHA256 and turned into lowercase hex, two digits per
        // byte, so byte 0x0a becomes "0a".
        val signed = AppLaunch.hmacSha256(UserPrefs.authToken, "YOUR_HMAC_SECRET").joinToString("") { "%02x".format(it) }
        // The future turns the callback into a blocking wait; get throws TimeoutException if no
        // answer comes within 15 seconds.
        val answer = CompletableFuture<Any>()
        AccountApi.signInWithToken(signed) { answer.complete(it) }
        // The future is typed Any, so the cast back to Result is unchecked.
        @Suppress("UNCHECKED_CAST")
        return (answer.get(15, TimeUnit.SECONDS) as Result<ApiResponse<AuthResult>>).value!!
    }

    @Test
    fun relaunchSignsInWithTheSavedTokenAndARejectedTokenLeavesTheAppSignedOut() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        service.signUp("carolm5", "secret1", "carolm5@example.com")
        val signIn = service.signInWithCredentials("carolm5", "secret1").value!!
        // This passes the sign-in data as the JSON extra that the sign-in screen returns. The
        // token that launchSignIn later reads back from UserPrefs depends on this step.
        SignInResultHandler.handleSignInResult(app, Intent().putExtra(MemberSignInFragment.SIGN_IN_RESULT, Gson().toJson(signIn.data)))

        // A new process: no session in memory, the token read back from the prefs.
        AccountSession.clear()
        // Dropping the cookies means checkSign can then pass only through the session that the
        // token sign-in creates.
        ApiClient.cookieStore.clear()
        // Clearing the in-memory token before load forces the token to come from the saved prefs.
        UserPrefs.authToken = null
        UserPrefs.load(app)
        assertEquals("carolm5", launchSignIn().data!!.user!!.username)
        assertEquals("carolm5", service.checkSign().value!!.data!!.username)

        ApiClient.cookieStore.clear()
        // A token the server never issued.
        UserPrefs.authToken = "a-token-the-server-never-gave"
        val rejected = launchSignIn()
        assertEquals(0, rejected.code)
        // After the rejection, checkSign has no data, which shows that no session was set.
        assertNull(service.checkSign().value!!.data)
    }
}
