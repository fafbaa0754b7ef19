/*
 * Checks the cart's checkout button in two states. Signed out, it starts the sign-in screen for a
 * result. Once that result carries a newly signed-up member, the activity moves on to the
 * delivery-method fragment and holds a checkout object.
 */
package checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cyvetra.ver2.Ver2MainActivity;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;

/** "Checkout" on the cart: signed out → sign-in; signed in with no order history → the delivery-method screen. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutStartTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @org.junit.After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void signInFirstThenDeliveryMethod() throws Exception {
        CheckoutFixture.addCart(0, "squarebook", CheckoutFixture.project("Trip"), 1);
        TTCheckOutActivity activity = CheckoutFixture.openCheckout();

        activity.findViewById(R.id.btn_checkout).performClick();
        // The shadow only records the sign-in screen and does not run it, so the test waits until
        // a started-for-result intent shows up.
        CheckoutFixture.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Ver2MainActivity.class.getName(), signIn.getComponent().getClassName());

        // signUp creates the member on the local server and builds the extra the sign-in screen
        // would return; the nanoTime suffix makes each user name new.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, CheckoutFixture.signUp("c4user" + System.nanoTime()));
        CheckoutFixture.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CartDeliveryMethodFragment);
        assertTrue(activity.getCheckOut() != null);
    }
}
