package app.member

import app.network.ApiClient
import app.res.TTSdkConfig
import eb.ShareCallbackImpl
import kotlinx.coroutines.runBlocking
import localserver.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import photopicker.grouping.AppKeySource
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemberServiceTest {
    private val service get() = ApiClient.createMemberController()

    @Before
    fun setUp() {
        TestServer.get()
        val app = RuntimeEnvironment.getApplication()
        TTSdkConfig.init(app, "appkey", false)
        TTSdkConfig.setLoginCallback(object : AppKeySource { override fun getKey() = "device-1" })
        TTSdkConfig.setShareCallback(ShareCallbackImpl())
    }

    @Test
    fun signUpThenSignInKeepsTheSessionInTheSharedStore() = runBlocking {
        assertEquals(1, service.signUp("alice", "secret1", "alice@example.com").value!!.code)
        val signIn = service.signInWithCredentials("alice", "secret1").value!!
        assertEquals(1, signIn.code)
        assertEquals("alice", signIn.data!!.user!!.username)

        assertEquals("alice", service.checkSign().value!!.data!!.username)
        val cookies = TTSdkConfig.getShareCallback().getGroupedItems()["127.0.0.1"]!!
        assertTrue(cookies.any { it.name() == "sid" })
    }

    @Test
    fun wrongPasswordCarriesTheServerMessage() = runBlocking {
        service.signUp("bob", "secret1", "bob@example.com")
        val response = service.signInWithCredentials("bob", "wrong-password").value!!
        assertEquals(0, response.code)
        assertEquals("wrong username or password", response.errMsg)
    }
}
