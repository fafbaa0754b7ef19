/*
 * Exercises the address form used for home delivery and billing. The first test saves a new
 * address through the toolbar's next action, then opens a fresh cart activity. It waits for the
 * address list to show the saved name and street, which only the server's stored copy can supply.
 * The other two tests open the form with a new Address and tap its country row. They check that
 * the picker's first entry is preselected and kept, and that after picking the second entry two
 * address lines are joined into the shipping address.
 */
package checkout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;

/** A new home-delivery address is stored by the server and listed at the next checkout. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CartDeliveryAddressFragment2Test {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void newAddressIsListedAtTheNextCheckout() throws Exception {
        TTCheckOutActivity activity = CheckoutFixture.openDeliveryMethod();
        homeDelivery(activity);
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartDeliveryAddressFragment2);

        RecyclerView form = CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView);
        // rows lays the list out 20000 pixels tall so each row has a view holder; otherwise
        // findViewHolderForAdapterPosition can return null for rows further down.
        CheckoutFixture.rows(form);
        type(form, 1, "Lin Mei");
        type(form, 2, "0912345678");
        type(form, 7, "1 Zhongshan Road");
        // Two seconds of main-looper time let tasks posted by the typed text run before the
        // screenshot and the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        hd.tintint.l.android.StartTest.shot(activity, "address_form");
        activity.getToolbar().findViewById(R.id.action_next).performClick();
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartCheckOutFragment);

        // A second cart activity stands for the next checkout; the first stays open until tearDown
        // closes both.
        TTCheckOutActivity next = CheckoutFixture.openCheckout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next.findViewById(R.id.btn_checkout).performClick();
        CheckoutFixture.await(() -> CheckoutFixture.current(next) instanceof CartDeliveryMethodFragment);
        homeDelivery(next);
        CheckoutFixture.await(() -> CheckoutFixture.current(next) instanceof CartDeliveryAddressesFragment);
        // The list fetches the saved addresses itself, after it is shown.
        CheckoutFixture.await(() -> !CheckoutFixture.rows(CheckoutFixture.current(next).getView().findViewById(R.id.recyclerView)).isEmpty());
        String listed = CheckoutFixture.rows(CheckoutFixture.current(next).getView().findViewById(R.id.recyclerView));
        assertTrue(listed, listed.contains("Lin Mei") && listed.contains("1 Zhongshan Road"));
        hd.tintint.l.android.StartTest.shot(next, "addresses");
    }

    @Test
    public void billingCountryPickerStartsOnTheCountryAndKeepsIt() throws Exception {
        TTCheckOutActivity activity = CheckoutFixture.openCheckout();
        androidx.appcompat.app.AlertDialog picker = billingCountryPicker(activity);
        // Position 0 is already checked before any tap, and the positive button keeps it; the form
        // must then show that country.
        org.junit.Assert.assertEquals(0, picker.getListView().getCheckedItemPosition());
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CheckoutFixture.idle();
        String shown = CheckoutFixture.rows(CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView));
        assertTrue(shown, shown.contains("Taiwan"));
    }

    @Test
    public void twoAddressLinesAbroadAreSavedWithASpaceBetween() throws Exception {
        CheckoutFixture.signUp("abroad" + System.nanoTime());
        TTCheckOutActivity activity = CheckoutFixture.openCheckout();
        androidx.appcompat.app.AlertDialog picker = billingCountryPicker(activity);
        // Checks the second entry; the form it gives has the address lines at rows 10 and 11 that
        // this test types into.
        picker.getListView().setItemChecked(1, true);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CheckoutFixture.idle();

        RecyclerView form = CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView);
        CheckoutFixture.rows(form);
        type(form, 1, "Chan Tai Man");
        type(form, 2, "91234567");
        type(form, 9, "Kowloon");
        type(form, 10, "12 Nathan Road");
        type(form, 11, "Flat 4");
        activity.getToolbar().findViewById(R.id.action_next).performClick();
        CheckoutFixture.await(() -> !(CheckoutFixture.current(activity) instanceof CartDeliveryAddressFragment2));
        // The two typed lines are joined first line first, with one space between them.
        org.junit.Assert.assertEquals("12 Nathan Road Flat 4", activity.getShippingAddress().address);
    }

    /** A new billing address's form, its country row tapped: the country picker. */
    private static androidx.appcompat.app.AlertDialog billingCountryPicker(TTCheckOutActivity activity) {
        // replaceFragment skips the delivery steps, so the form starts from a default Address
        // rather than one built by earlier checkout screens.
        activity.replaceFragment(CartDeliveryAddressFragment2.newInstance(new hd.tintint.l.android.modal.Address()));
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartDeliveryAddressFragment2);
        RecyclerView form = CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView);
        // Lays the rows out so the holder at position 4 exists before its content view is clicked.
        CheckoutFixture.rows(form);
        ((app.model.FieldViewHolder) form.findViewHolderForAdapterPosition(4)).contentView.performClick();
        CheckoutFixture.idle();
        // The picker is a dialog, not a fragment, so it is read as the shadow's latest dialog.
        return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the row showing the home-delivery text, runs two seconds of looper time, then taps
     * next; callers await whichever fragment follows.
     */
    private static void homeDelivery(TTCheckOutActivity activity) {
        RecyclerView methods = CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView);
        CheckoutFixture.clickRow(methods, "Home delivery");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        CheckoutFixture.current(activity).getView().findViewById(R.id.btn_next).performClick();
    }

    /**
     * Uses the row itself if it is an EditText, else the first EditText found depth-first; callers
     * lay the list out first so the holder exists.
     */
    private static void type(RecyclerView form, int position, String text) {
        android.view.View row = form.findViewHolderForAdapterPosition(position).itemView;
        EditText edit = row instanceof EditText ? (EditText) row : (EditText) firstEdit(row);
        edit.setText(text);
    }

    private static android.view.View firstEdit(android.view.View v) {
        if (v instanceof EditText) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = firstEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
