/*
 * Places 25 orders for a new member through CheckoutFixture, opens the order history and scrolls
 * to the end twice. The first page holds a header and 20 orders. The second scroll loads the last
 * 5 orders plus a footer, and no third load follows. setUp starts the fixture and tearDown closes
 * what it opened.
 */
package app.order.info;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import checkout.CheckoutFixture;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;

/** Container 5 lists the member's orders 20 at a time, then the rest, then stops. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderHistoryFragmentTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    private static void scrollToEnd(RecyclerView list) {
        // The list gets a fixed 320 by 400 size and is laid out, because it must have a size
        // before scrolling can move through its rows.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        // Thirty scrolls of 2000 px each drive the list to its last row.
        for (int i = 0; i < 30; i++) list.scrollBy(0, 2000);
        CheckoutFixture.idle();
    }

    @org.junit.After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void pagesOfTwentyThenTheRest() throws Exception {
        CheckoutFixture.signUp("history" + System.nanoTime());
        for (int i = 0; i < 25; i++) CheckoutFixture.placeOrder();
        TTContainerActivity activity = CheckoutFixture.open(TTContainerActivity.class, CheckoutFixture.container(5));
        OrderHistoryFragment history = (OrderHistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView list = history.getView().findViewById(R.id.recyclerView);
        // Waiting past 2 rows ensures the first page of orders has arrived, not just the fixed
        // rows.
        CheckoutFixture.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        hd.tintint.l.android.StartTest.shot(activity, "order_history");
        int first = list.getAdapter().getItemCount();
        scrollToEnd(list);
        // The header and the first 20 orders, then 5 more orders and the end-of-list footer.
        assertEquals(21, first);
        // 27 = 1 header + 25 orders + 1 footer.
        CheckoutFixture.await(() -> list.getAdapter().getItemCount() == 27);
        scrollToEnd(list);
        // The sleep and the two-second idle give any further page request time to land; a count
        // still at 27 shows none was added.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(27, list.getAdapter().getItemCount());
    }
}
