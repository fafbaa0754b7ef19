package com.cyvetra.ver2

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import app.cart.SignInResultHandler
import app.member.MemberService
import app.member.model.AccountSession
import app.member.model.UserInfo
import app.network.ApiClient
import app.res.TTSdkConfig
import com.cyvetra.ver2.controller.member.auth.membersingin.MemberSignInFragment
import com.facebook.FacebookSdk
import com.google.gson.Gson
import eb.ShareCallbackImpl
import hd.tintint.l.android.R
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import localserver.TestServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import photopicker.grouping.AppKeySource

/**
 * Opens Ver2MainActivity against the local server, as the app's callers do.
 */
object Ver2Screens {

    fun server(): LocalServer {
        val server = TestServer.get()
        TTSdkConfig.init(RuntimeEnvironment.getApplication(), "appkey", false)
        TTSdkConfig.setAppKeySource(object : AppKeySource { override fun getKey() = "device-1" })
        TTSdkConfig.setCookieStore(ShareCallbackImpl())
        // The app's manifest carries the Facebook app id in a real build; here it is set by hand.
        FacebookSdk.setApplicationId("1234567890")
        FacebookSdk.setClientToken("test-client-token")
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        return server
    }

    val service: MemberService get() = ApiClient.createMemberController()

    /** The activity open() opened last, for tests that take it through its lifecycle. */
    lateinit var controller: ActivityController<Ver2MainActivity>

    fun open(action: Ver2MainActivity.IntentAction): Ver2MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), Ver2MainActivity::class.java)
            .putExtra(Ver2MainActivity.INTENT_TAG_ACTION_TYPE, action.value)
        controller = Robolectric.buildActivity(Ver2MainActivity::class.java, intent).setup()
        idle()
        return controller.get()
    }

    /**
     * Signs a new member up on the server and the app in with its answer, as the sign-in screen
     * hands it on (SignInResultHandler): the session filled and the token saved.
     */
    fun member(name: String, password: String = "secret123") {
        val signUp = runBlocking { service.signUp(name, password, "$name@example.com") }.value!!.data!!
        SignInResultHandler.handleSignInResult(RuntimeEnvironment.getApplication(),
            Intent().putExtra(MemberSignInFragment.SIGN_IN_RESULT, Gson().toJson(signUp)))
    }

    /** Fills the app's session with the member the server signed in. */
    fun session(user: UserInfo) {
        AccountSession.update(user)
    }

    /** Follows a navigation action of the current screen, as its rows do. */
    fun navigate(activity: Ver2MainActivity, actionId: Int) {
        activity.findNavController(R.id.nav_host_fragment_container).navigate(actionId)
        idle()
    }

    fun destination(activity: Ver2MainActivity): Int =
        activity.findNavController(R.id.nav_host_fragment_container).currentDestination!!.id

    fun findText(view: View, text: String): TextView? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (server calls run on OkHttp threads). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Types into the BasicTextFields with the given id. */
    fun type(root: View, fieldId: Int, text: String) {
        root.findViewById<View>(fieldId).findViewById<EditText>(R.id.et_value).setText(text)
    }
}
