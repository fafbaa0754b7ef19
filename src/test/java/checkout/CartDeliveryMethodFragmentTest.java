/*
 * Opens the delivery-method screen for a signed-in member with one book in the cart and checks
 * that the server's list offers home delivery. It then picks convenience-store pickup and waits
 * for that route's address fragment.
 */
package checkout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.recyclerview.widget.RecyclerView;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;

/** The delivery methods offered by the server; choosing the convenience store opens its pickup screen. */
@RunWith(RobolectricTestRunner.class)
public class CartDeliveryMethodFragmentTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @org.junit.After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void convenienceStoreOpensItsPickupScreen() throws Exception {
        TTCheckOutActivity activity = CheckoutFixture.openDeliveryMethod();
        RecyclerView list = CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView);
        // rows first lays the list out tall, so every method has a row to read and click.
        String rows = CheckoutFixture.rows(list);
        org.junit.Assert.assertTrue(rows, rows.contains("Home delivery"));

        CheckoutFixture.clickRow(list, "Convenience store pickup");
        CheckoutFixture.current(activity).getView().findViewById(R.id.btn_next).performClick();
        // await throws a timeout error after twenty seconds if the fragment never appears.
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartDeliveryCvsAddressFragment);
    }
}
