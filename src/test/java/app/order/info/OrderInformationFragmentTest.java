package app.order.info;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import checkout.CheckoutFixture;
import hd.tintint.l.android.R;
import hd.tintint.l.android.modal.OrderInfo;
import hd.tintint.l.android.TTCheckOutActivity;

/** C13: an order id opens the order's information (/order/info_v2): its line and total; cancelling hands the cancelled order back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderInformationFragmentTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @org.junit.After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void orderShownWithItsTotal() throws Exception {
        CheckoutFixture.signUp("info" + System.nanoTime());
        String orderId = CheckoutFixture.placeOrder();
        TTCheckOutActivity activity = CheckoutFixture.open(TTCheckOutActivity.class,
                new Intent(CheckoutFixture.context(), TTCheckOutActivity.class).putExtra(TTCheckOutActivity.ORDER_ID_EXTRA, orderId));
        CheckoutFixture.await(() -> CheckoutFixture.texts(CheckoutFixture.current(activity).getView()).contains(orderId));
        hd.tintint.l.android.StartTest.shot(activity, "order_information");
        String shown = CheckoutFixture.texts(CheckoutFixture.current(activity).getView());
        // One 24-page book, 499, with home delivery, 80.
        assertTrue(shown, shown.contains("579"));
        String lines = CheckoutFixture.rows(CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView));
        assertTrue(lines, lines.contains("Square Book 24"));

        // Cancel: the cancelled order goes back to the caller (the history list).
        // The toolbar buttons take clicks a second after the last one.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        activity.findViewById(R.id.action_delete).performClick();
        CheckoutFixture.idle();
        CheckoutFixture.confirm(CheckoutFixture.current(activity).getChildFragmentManager());
        CheckoutFixture.await(activity::isFinishing);
        OrderInfo returned = shadowOf(activity).getResultIntent().getParcelableExtra("hd.tintint.l.android.fragment.Order.OrderHistoryFragment.ORDER_INFO");
        assertTrue(returned.isCanceled());
    }
}
