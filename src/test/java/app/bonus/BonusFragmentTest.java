/*
 * Signs up a fresh member, claims coupons through BonusApi, and opens TTContainerActivity on
 * container 7, rendering with native graphics. It counts the rows that show a bonus code: two
 * after two claims, three after a third. Each count reopens the activity, waits until the list has
 * more than its footer row, and saves a screenshot. The second count also opens a coupon's detail
 * dialog and captures it.
 */
package app.bonus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import api.BonusApi;
import app.http.LocalBackend;
import checkout.CheckoutFixture;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;

/** Container 7 lists the member's bonus coupons; a claimed one joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonusFragmentTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    /**
     * Blocks until the claim call is done. If resultCode is not 1, the assertion message is the
     * call's resultError.
     */
    private static void claim(String couponId) {
        LocalBackend.Json claimed = new LocalBackend.Json();
        BonusApi.getInstance().getCoupon(couponId, claimed);
        CheckoutFixture.await(() -> claimed.done);
        assertEquals(claimed.resultError, 1, claimed.resultCode);
    }

    /** Counts the coupons listed in container 7; with detail, then opens the first one's detail. */
    private static int listed(boolean detail) throws Exception {
        TTContainerActivity activity = CheckoutFixture.open(TTContainerActivity.class, CheckoutFixture.container(7));
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.rv_bonus);
        CheckoutFixture.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1); // more than the footer row
        CheckoutFixture.rows(list);
        hd.tintint.l.android.StartTest.shot(activity, "bonus");
        int n = 0;
        // Only attached children are counted. A row counts when its code view is visible and
        // non-empty, which leaves out the footer row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView code = list.getChildAt(i).findViewById(R.id.tv_bonus_code);
            if (code != null && code.getVisibility() == View.VISIBLE && code.getText().length() > 0) n++;
        }
        if (detail) {
            list.getChildAt(1).performClick();
            CheckoutFixture.idle();
            // The detail opens in a dialog, so the dialog window's decor view is captured instead
            // of the activity.
            hd.tintint.l.android.StartTest.shot(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "bonus_detail");
        }
        return n;
    }

    @org.junit.After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void couponsListedAndAClaimedOneAdded() throws Exception {
        // The nanoTime suffix gives each run a new user, so the counts include only coupons
        // claimed in this test.
        CheckoutFixture.signUp("bonus" + System.nanoTime());
        claim("2");
        claim("4");
        assertEquals(2, listed(false));
        claim("5");
        // The third claim shows up only after reopening, because listed starts a new activity each
        // time.
        assertEquals(3, listed(true));
    }
}
