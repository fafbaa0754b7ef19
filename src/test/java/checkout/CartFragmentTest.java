/*
 * Fills the cart table with a project row and a two-box row of another product, then opens the
 * cart screen. It checks both rows and the payable total. Deleting the first row and confirming
 * its dialog must leave one row in the database and no longer show the project.
 */
package checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.database.DBAgent;

/** The cart screen lists the cart rows with a total and removes one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartFragmentTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @org.junit.After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void rowsTotalAndRemove() throws Exception {
        CheckoutFixture.addCart(0, "squarebook", CheckoutFixture.project("Trip"), 1);
        // An empty project id, so this row is tied to no stored project.
        CheckoutFixture.addCart(1, "giftbox", "", 2);
        TTCheckOutActivity activity = CheckoutFixture.openCheckout();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        hd.tintint.l.android.StartTest.shot(activity, "cart");
        String shown = CheckoutFixture.rows(list);
        assertTrue(shown, shown.contains("Trip") && shown.contains("Gift Box"));
        // 499 for the 24-page book plus two gift boxes at their price beside a project, 100.
        assertEquals("699", ((TextView) activity.findViewById(R.id.layout_checkout).findViewById(R.id.txt_price_pay_price)).getText().toString());

        // The delete button only opens a dialog in the cart fragment's child fragment manager;
        // nothing is removed until confirm presses its right button.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        CheckoutFixture.idle();
        CheckoutFixture.confirm(activity.getSupportFragmentManager().findFragmentById(R.id.content).getChildFragmentManager());
        // The removal is counted in the database, where it is stored, not just on screen.
        assertEquals(1, DBAgent.CartDao.countCarts(activity));
        assertFalse(CheckoutFixture.rows(list).contains("Trip"));
    }
}
