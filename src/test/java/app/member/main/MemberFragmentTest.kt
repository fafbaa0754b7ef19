package app.member.main

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.member.model.AccountSession
import app.menu.MenuAction
import com.cyvetra.ver2.Ver2Screens
import hd.tintint.l.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The tab's host (TabContainerFragment) is not in the build, so a plain activity holds it.
 */
@RunWith(RobolectricTestRunner::class)
class MemberFragmentTest {

    @Test
    fun signedInMemberSeesNicknameAndTheMenuReachesTheHost() {
        Ver2Screens.server()
        Ver2Screens.member("alicem1")
        val actions = ArrayList<MenuAction>()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, MemberFragment { actions.add(it) }).commitNow()
        Ver2Screens.idle()

        val title = activity.findViewById<TextView>(R.id.tv_top_title)
        Ver2Screens.waitFor { title.text.toString() == AccountSession.nickname }
        val orders = Ver2Screens.findText(activity.findViewById(R.id.rv_account), activity.getString(R.string.member_title_order_list))!!
        (orders.parent as View).performClick()
        activity.findViewById<View>(R.id.iv_nav_cart).performClick()
        assertEquals(listOf(MenuAction.OrderList, MenuAction.Cart), actions)
    }
}
