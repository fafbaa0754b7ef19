/*
 * Drives the member tab on a TTContainerActivity for a signed-in and a signed-out member, checking
 * the title shown and the activity the Orders row starts. openTab builds the tab through
 * MainPagerAdapter. clickOrders finds the Orders row by its label text inside R.id.rv_account.
 * leaveWith builds the started Ver2MainActivity from its intent and checks that a toolbar tap
 * finishes it. Each test starts the test server before opening the tab.
 */
package app.member.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.member.model.AccountSession
import app.ui.MainPagerAdapter
import com.cyvetra.ver2.Ver2MainActivity
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import hd.tintint.l.android.TTContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import hd.tintint.l.android.StartTest
import org.robolectric.annotation.GraphicsMode

/**
 * The member tab as MainView's pager makes it (MainPagerAdapter, tab 4: TabContainerFragment
 * pushing MemberFragment), on a plain TTContainerActivity host.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberFragmentTest {

    private fun openTab(): TTContainerActivity {
        // setup() takes the host through create, start and resume before the tab fragment is
        // added.
        val host = Robolectric.buildActivity(TTContainerActivity::class.java).setup().get()
        // commitNow adds the tab synchronously, so its views exist once idle has run.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, MainPagerAdapter(host).createFragment(4)).commitNow()
        Ver2Screens.idle()
        return host
    }

    private fun clickOrders(host: TTContainerActivity) {
        // The row is found by its visible label, not by an id; !! fails the test if the label is
        // missing from the list.
        val orders = Ver2Screens.findText(host.findViewById(R.id.rv_account), host.getString(R.string.member_title_order_list))!!
        (orders.parent as View).performClick()
        Ver2Screens.idle()
    }

    @Test
    fun signedInMemberSeesNicknameAndOrdersOpenTheOrderList() {
        Ver2Screens.server()
        Ver2Screens.member("alicem1")
        val host = openTab()
        val title = host.findViewById<TextView>(R.id.tv_top_title)
        // The title is filled in after the member loads, so it is polled until it shows the user
        // name.
        Ver2Screens.waitFor { title.text.toString() == "alicem1" }
        StartTest.shot(host, "member")

        clickOrders(host)
        // nextStartedActivityForResult takes the started intent off Robolectric's queue, so each
        // call sees the next intent.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(9, started.requestCode)
        // Request code 9 with container type 5 is the order list, the same container the order
        // history test opens.
        assertEquals(5, started.intent.getIntExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 0))

        // Settings: Back on the account screen ends Ver2MainActivity, back to this tab.
        host.findViewById<View>(R.id.iv_nav_setting).performClick()
        // The settings click started a Ver2MainActivity; its left toolbar action must finish it.
        leaveWith(shadowOf(host).nextStartedActivityForResult.intent, R.id.iv_toolbar_left_action)
    }

    /** Opens the Ver2MainActivity the tab started and taps the first screen's back or close art. */
    private fun leaveWith(intent: Intent, buttonId: Int) {
        // Built from the intent the tab started, so it opens on the same first screen as in the
        // app.
        val screen = Robolectric.buildActivity(Ver2MainActivity::class.java, intent).setup().get()
        Ver2Screens.idle()
        screen.findViewById<View>(buttonId).performClick()
        Ver2Screens.idle()
        // isFinishing shows that the tap ended the activity itself, which returns to the tab.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun signedOutTabOffersSignInAndOrdersAskForIt() {
        Ver2Screens.server()
        // Clearing the session makes the tab render its signed-out state.
        AccountSession.clear()
        val host = openTab()
        val title = host.findViewById<TextView>(R.id.tv_top_title)
        // Signed out, the title shows the sign-in/up label instead of a name.
        Ver2Screens.waitFor { title.text.toString() == host.getString(R.string.member_action_sign_in_up_title) }
        StartTest.shot(host, "member_signed_out")

        clickOrders(host)
        val started = shadowOf(host).nextStartedActivityForResult
        // Signed out, Orders starts Ver2MainActivity with request code 37 and the sign-in action
        // instead of the order list.
        assertEquals(37, started.requestCode)
        assertEquals(Ver2MainActivity.IntentAction.ActionSignIn.value,
            started.intent.getIntExtra(Ver2MainActivity.INTENT_TAG_ACTION_TYPE, -1))
        leaveWith(started.intent, R.id.iv_toolbar_left_action)
    }
}
