package checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Cart;

/**
 * The cart footer's accessory dialog puts the gift box in the cart as a type-1 row; with none of
 * the products the box is for (a book) in the cart, "Checkout" first shows the accessory tip.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CartAccessoryDialogTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void giftBoxThreeTimesIsOneRowOfThreeAndTipsBeforeCheckout() throws Exception {
        String prints = CheckoutFixture.project("Prints");
        android.content.ContentValues product = new android.content.ContentValues();
        product.put("product", "photoprints-4x6");
        DBAgent.ProjectDao.updateProject(CheckoutFixture.context(), prints, product);
        CheckoutFixture.addCart(0, "photoprints-4x6", prints, 1);
        TTCheckOutActivity activity = CheckoutFixture.openCheckout();
        androidx.fragment.app.FragmentManager fm = CheckoutFixture.current(activity).getFragmentManager();

        for (int i = 0; i < 3; i++) {
            androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            CheckoutFixture.rows(list);
            list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_add_accessory).performClick();
            CheckoutFixture.await(() -> fm.findFragmentByTag("CartFragment") instanceof CartAccessoryDialog);
            Dialog dialog = ((CartAccessoryDialog) fm.findFragmentByTag("CartFragment")).getDialog();
            ExpandableListView products = dialog.findViewById(R.id.expandableListView);
            products.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            products.layout(0, 0, 320, 4000);
            for (int c = 0; c < products.getChildCount(); c++) {
                if (CheckoutFixture.texts(products.getChildAt(c)).contains("Gift Box")) {
                    products.getChildAt(c).performClick();
                    break;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (i == 0) {
                CheckoutFixture.await(() -> ((android.widget.ImageView) products.getChildAt(1).findViewById(R.id.img_product)).getDrawable() != null);
                hd.tintint.l.android.StartTest.shot(dialog.getWindow().getDecorView(), "accessory_picker");
            }
            dialog.findViewById(R.id.btn_add_cart).performClick();
            CheckoutFixture.await(() -> fm.findFragmentByTag("CartFragment") == null);
        }

        Cart accessory = null;
        for (Cart cart : DBAgent.CartDao.listCarts(activity)) if (cart.productType == 1) accessory = cart;
        assertEquals("giftbox", accessory.productName);
        assertEquals(3, accessory.quantity);
        hd.tintint.l.android.StartTest.shot(activity, "cart_with_accessory");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_checkout).performClick();
        CheckoutFixture.idle();
        AccessoryTipDialogFragment tip = (AccessoryTipDialogFragment) fm.findFragmentByTag("CartFragment");
        String tipped = CheckoutFixture.rows(tip.getDialog().findViewById(R.id.recyclerView));
        assertTrue(tipped, tipped.contains("Gift Box"));
        hd.tintint.l.android.StartTest.shot(tip.getDialog().getWindow().getDecorView(), "accessory_tip");
    }
}
