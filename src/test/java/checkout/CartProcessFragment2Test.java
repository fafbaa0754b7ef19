/*
 * Adds one project to the cart twice through the cart dialog, choosing the hard cover each time in
 * the options screen. It then checks that the cart table holds one row whose quantity is the sum
 * and whose cover stays hard. addThroughDialog shows the dialog, picks the cover, raises the
 * quantity with the plus button and adds. hardCover runs the options activity and hands its result
 * back.
 */
package checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.cart.CartHelper;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;

/** The cart dialog puts a project in the cart, with the hard cover picked in the options screen (container 9), and adds to the same row when it comes again with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartProcessFragment2Test {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void sameProjectAddsToOneRow() throws Exception {
        String id = CheckoutFixture.project("Trip");
        TTCheckOutActivity activity = CheckoutFixture.openCheckout();

        addThroughDialog(activity, id, 2);
        ArrayList<Cart> carts = DBAgent.CartDao.listCarts(activity);
        assertEquals(1, carts.size());
        assertEquals(2, carts.get(0).quantity);
        assertEquals("hard", carts.get(0).findOption("cover").optName);

        // After 2, adding 3 more must bring the same row to 5 rather than add a second row.
        addThroughDialog(activity, id, 3);
        carts = DBAgent.CartDao.listCarts(activity);
        assertEquals(1, carts.size());
        assertEquals(5, carts.get(0).quantity);
        assertEquals("hard", carts.get(0).findOption("cover").optName);
    }

    private static void addThroughDialog(TTCheckOutActivity activity, String projectId, int quantity) throws Exception {
        // The dialog fragment is found by CartHelper's simple name as its tag, which the waits
        // here also use.
        CartHelper.showCartDialog(activity, activity.getSupportFragmentManager(), DBAgent.ProjectDao.findByProjectId(activity, projectId), null);
        CheckoutFixture.await(() -> activity.getSupportFragmentManager().findFragmentByTag(CartHelper.class.getSimpleName()) instanceof CartProcessFragment2);
        android.app.Dialog dialog = ((CartProcessFragment2) activity.getSupportFragmentManager().findFragmentByTag(CartHelper.class.getSimpleName())).getDialog();
        hardCover(activity, dialog);
        // Assumes the dialog starts at one: for 3, i takes 1 and 2, so two taps.
        for (int i = 1; i < quantity; i++) dialog.findViewById(R.id.btn_plus).performClick();
        hd.tintint.l.android.StartTest.shot(dialog.getWindow().getDecorView(), "cart_dialog");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        dialog.findViewById(R.id.btn_add_cart).performClick();
        // A null lookup by the tag means the dialog fragment was dismissed after adding.
        CheckoutFixture.await(() -> activity.getSupportFragmentManager().findFragmentByTag(CartHelper.class.getSimpleName()) == null);
    }

    /** The cover row opens the options (container 9); picking the hard cover comes back to the dialog. */
    private static void hardCover(TTCheckOutActivity activity, android.app.Dialog dialog) throws Exception {
        // Tapping the row showing the soft cover starts the options activity for a result, which
        // the shadow only records.
        CheckoutFixture.clickRow(dialog.findViewById(R.id.recyclerView), "Soft cover");
        android.content.Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The recorded intent is opened as a real container activity so its grid can be tapped and
        // its result handed back.
        hd.tintint.l.android.TTContainerActivity options = CheckoutFixture.open(hd.tintint.l.android.TTContainerActivity.class, picker);
        CheckoutFixture.idle();
        androidx.recyclerview.widget.RecyclerView grid = options.findViewById(R.id.recyclerView);
        hd.tintint.l.android.StartTest.shot(options, "cart_options");
        CheckoutFixture.clickRow(grid, "Hard cover");
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, shadowOf(options).getResultIntent());
        CheckoutFixture.idle();
    }
}
