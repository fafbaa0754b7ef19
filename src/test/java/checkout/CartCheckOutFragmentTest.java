/*
 * Drives a signed-in checkout through convenience-store pickup to the summary screen. It waits for
 * the server-priced payable total to appear, then checks the shipping fee and final price among
 * the shown texts. Each test starts from the fixture's server with no one signed in, and closes
 * every screen it opened afterwards.
 */
package checkout;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;

/** The summary prices the cart on the server (/cart/calculate_price) and shows shipping and the final price. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartCheckOutFragmentTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @org.junit.After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void shippingAndFinalPriceShown() throws Exception {
        TTCheckOutActivity activity = CheckoutFixture.openDeliveryMethod();
        CartDeliveryCvsAddressFragmentTest.toSummary(activity);
        View summary = CheckoutFixture.current(activity).getView();
        // The payable price appears only after the server answers, so the test polls until the
        // text is non-empty; await fails after twenty seconds.
        CheckoutFixture.await(() -> ((TextView) summary.findViewById(R.id.txt_price_pay_price)).getText().length() > 0);
        hd.tintint.l.android.StartTest.shot(activity, "checkout_summary");
        // Splitting on newlines makes each shown text one list element, so contains matches whole
        // texts only.
        java.util.List<String> shown = java.util.Arrays.asList(CheckoutFixture.texts(summary).split("\n"));
        // One 24-page book, 499, picked up at a convenience store, 60.
        assertTrue(shown.toString(), shown.contains("$60") && shown.contains("559"));
    }
}
