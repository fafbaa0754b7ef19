/*
 * Exercises an order's detail screen in TTCheckOutActivity against the fixture's server. The first
 * test reaches the screen from a row of the order history and checks the total, the line items and
 * Pay's URL. It then cancels the order, hands the result back to the history and checks the greyed
 * row. The second test cancels the order through the API first, so the screen's own Cancel is
 * refused and shows the server's error. setUp starts CheckoutFixture, which opens the activities
 * and waits on the main looper; tearDown closes them.
 */
package app.order.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import checkout.CheckoutFixture;
import hd.tintint.l.android.R;
import hd.tintint.l.android.modal.OrderInfo;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTContainerActivity;
import hd.tintint.l.android.pages.Pay;

/** A row of the order history opens the order's information (/order/info_v2): its line and total, Pay and Cancel; cancelling greys the row. */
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
        // From the order history: its row opens the order.
        ActivityController<TTContainerActivity> controller = CheckoutFixture.openController(TTContainerActivity.class, CheckoutFixture.container(5));
        TTContainerActivity history = controller.get();
        RecyclerView list = history.findViewById(R.id.recyclerView);
        CheckoutFixture.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // rows is called on the list before the holder at position 1 is looked up; its returned
        // text is not used here.
        CheckoutFixture.rows(list);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Position 1 is the order's row; position 0 is the list header, as the history test counts
        // it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The row starts TTCheckOutActivity for a result. Its intent is kept both to open that
        // activity and to deliver its result later.
        Intent opened = shadowOf(history).getNextStartedActivityForResult().intent;
        // The history is paused, as it would be while another activity covers it.
        controller.pause();
        TTCheckOutActivity activity = CheckoutFixture.open(TTCheckOutActivity.class, opened);
        // The order id showing in the fragment's text means the order info has loaded.
        CheckoutFixture.await(() -> CheckoutFixture.texts(CheckoutFixture.current(activity).getView()).contains(orderId));
        hd.tintint.l.android.StartTest.shot(activity, "order_information");
        String shown = CheckoutFixture.texts(CheckoutFixture.current(activity).getView());
        // One 24-page book, 499, with home delivery, 80.
        assertTrue(shown, shown.contains("579"));
        String lines = CheckoutFixture.rows(CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView));
        assertTrue(lines, lines.contains("Square Book 24"));
        // An unpaid order offers Pay, which opens the pay page, and Cancel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_delete).getVisibility());
        View pay = CheckoutFixture.current(activity).getView().findViewById(R.id.btn_payment);
        assertTrue(pay.isShown());
        // Idling a second keeps the Pay tap from landing inside the click delay.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pay.performClick();
        // The Pay activity is built from the intent the detail started, and its WebView's last URL
        // must carry the order id.
        Pay page = CheckoutFixture.open(Pay.class, shadowOf(activity).getNextStartedActivityForResult().intent);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/order/pay/" + orderId));

        // Cancel: the cancelled order goes back to the caller (the history list).
        // The toolbar buttons take clicks a second after the last one.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        activity.findViewById(R.id.action_delete).performClick();
        CheckoutFixture.idle();
        // confirm answers the cancel confirmation dialog held in the fragment's child fragment
        // manager.
        CheckoutFixture.confirm(CheckoutFixture.current(activity).getChildFragmentManager());
        // A finished cancel ends the activity and puts the cancelled OrderInfo in the result
        // intent.
        CheckoutFixture.await(activity::isFinishing);
        OrderInfo returned = shadowOf(activity).getResultIntent().getParcelableExtra("hd.tintint.l.android.fragment.Order.OrderHistoryFragment.ORDER_INFO");
        assertTrue(returned.isCanceled());
        // ... and the history's row, back on screen, shows it greyed.
        shadowOf(history).receiveResult(opened, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        controller.resume();
        // rows is run again after resume, before the holder at position 1 is read for the new
        // status.
        CheckoutFixture.rows(list);
        TextView status = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_order_status);
        assertEquals("Cancelled", status.getText().toString());
        // A cancelled order's status is drawn in colorGray1.
        assertEquals(history.getColor(R.color.colorGray1), status.getCurrentTextColor());
        hd.tintint.l.android.StartTest.shot(history, "order_history_cancelled");
    }

    /** A cancel the server refuses, here for an order cancelled meanwhile elsewhere, shows the server's error, whose confirm leaves the screen. */
    @Test
    public void aRefusedCancelShowsTheError() throws Exception {
        CheckoutFixture.signUp("refused" + System.nanoTime());
        String orderId = CheckoutFixture.placeOrder();
        // Here the detail is opened directly by order id, not from the history.
        TTCheckOutActivity activity = CheckoutFixture.open(TTCheckOutActivity.class,
                new Intent(CheckoutFixture.context(), TTCheckOutActivity.class).putExtra(TTCheckOutActivity.ORDER_ID_EXTRA, orderId));
        CheckoutFixture.await(() -> CheckoutFixture.texts(CheckoutFixture.current(activity).getView()).contains(orderId));
        final boolean[] cancelled = new boolean[1];
        // The same order is cancelled through the API first, so the screen's later Cancel finds it
        // already cancelled.
        app.services.EditorServices.orderApi.cancelOrder(orderId, new app.net.JsonObjectHandler(activity) {
            @Override
            public void onResult(int code, String message, String errorMessage, org.json.JSONObject body) {
                // Code 1 means the API cancel succeeded.
                cancelled[0] = code == 1;
            }
        });
        CheckoutFixture.await(() -> cancelled[0]);

        // Idling a second keeps the Cancel tap from landing inside the toolbar's click delay.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        activity.findViewById(R.id.action_delete).performClick();
        CheckoutFixture.idle();
        // Both the confirmation and the error dialog live in this child manager, so one reference
        // serves both confirm calls.
        androidx.fragment.app.FragmentManager dialogs = CheckoutFixture.current(activity).getChildFragmentManager();
        CheckoutFixture.confirm(dialogs);
        // Waits for a DialogFragment whose shown dialog contains "already cancelled", the server's
        // refusal text.
        CheckoutFixture.await(() -> dialogs.getFragments().stream().anyMatch(f -> f instanceof androidx.fragment.app.DialogFragment
                && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                && CheckoutFixture.texts(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView()).contains("already cancelled")));
        // Confirming the error dialog is what finishes the activity.
        CheckoutFixture.confirm(dialogs);
        CheckoutFixture.await(activity::isFinishing);
    }
}
