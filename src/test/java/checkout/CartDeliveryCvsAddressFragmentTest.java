/*
 * Takes a signed-in checkout from the delivery-method screen to the summary by two pickup routes
 * and checks the chosen pickup point is shown there. The store route opens the picker activity,
 * fetches the page its web view loaded, and extracts the argument of the page's parseCvs call. It
 * passes that argument to the web view's android bridge and returns the picker's result to the
 * checkout. The locker route picks a site from the form's dialogs. Both routes end in
 * saveRecipient, and toSummary is reused by the summary price test.
 */
package checkout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTContainerActivity;

/**
 * The store picker (container 4) hands the chosen store back through android.parseCvs; the
 * locker form picks a site from the server's cities, districts and sites; either reaches the summary.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CartDeliveryCvsAddressFragmentTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @org.junit.After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void pickedStoreShowsInTheSummary() throws Exception {
        TTCheckOutActivity activity = CheckoutFixture.openDeliveryMethod();
        toSummary(activity);
        // The store name reaches the summary only after the picker's result is applied, so the
        // test polls the texts.
        CheckoutFixture.await(() -> CheckoutFixture.texts(CheckoutFixture.current(activity).getView()).contains("Xinyi Store"));
    }

    @Test
    public void pickedLockerSiteShowsInTheSummary() throws Exception {
        TTCheckOutActivity activity = CheckoutFixture.openDeliveryMethod();
        toLockerSummary(activity);
        String shown = CheckoutFixture.texts(CheckoutFixture.current(activity).getView());
        assertTrue(shown, shown.contains("SF Locker H002") && shown.contains("345 Queen's Road Central"));
        hd.tintint.l.android.StartTest.shot(activity, "locker_summary");
    }


    /** From the delivery-method screen through the convenience-store picker to the checkout summary. */
    static void toSummary(TTCheckOutActivity activity) throws Exception {
        hd.tintint.l.android.StartTest.shot(activity, "delivery_method");
        CheckoutFixture.clickRow(CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView), "Convenience store pickup");
        CheckoutFixture.current(activity).getView().findViewById(R.id.btn_next).performClick();
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartDeliveryCvsAddressFragment);

        CheckoutFixture.current(activity).getView().findViewById(R.id.btn_select_cvs).performClick();
        CheckoutFixture.idle();
        // The shadow only records the intent started for a result; the test opens that same intent
        // as a real container activity.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        TTContainerActivity container = CheckoutFixture.open(TTContainerActivity.class, picker);
        CheckoutFixture.idle();
        // The fragment keeps its web view in a private field named webView, read by reflection;
        // renaming the field breaks this step.
        java.lang.reflect.Field field = CartDeliveryCvsProcessFragment.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(container.getSupportFragmentManager().findFragmentById(R.id.content));
        String url = shadowOf(web).getLastLoadedUrl();
        String page;
        // The page is fetched directly with URL.openStream; the \A delimiter reads the whole
        // stream as one token.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            page = s.next();
        }
        // Only the first parseCvs call's single-quoted argument is used.
        Matcher m = Pattern.compile("parseCvs\\('([^']*)'\\)").matcher(page);
        assertTrue(page, m.find());
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        // Calls the bridge as page script would, by reflection on the object registered as
        // android, after turning escaped ampersands back into plain ones.
        bridge.getClass().getMethod("parseCvs", String.class).invoke(bridge, m.group(1).replace("&amp;", "&"));
        CheckoutFixture.idle();
        // The container set its result when parseCvs ran; that intent is delivered to the checkout
        // as the picker's activity result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, shadowOf(container).getResultIntent());
        CheckoutFixture.idle();
        hd.tintint.l.android.StartTest.shot(activity, "cvs_form");
        saveRecipient(activity, "0912345678");
    }

    /** From the delivery-method screen through the locker form, second site of the first district, to the summary. */
    static void toLockerSummary(TTCheckOutActivity activity) throws Exception {
        CheckoutFixture.clickRow(CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView), "Locker pickup");
        CheckoutFixture.current(activity).getView().findViewById(R.id.btn_next).performClick();
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartDeliverySfAddressFragment);

        RecyclerView form = CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView);
        CheckoutFixture.rows(form);
        // Rows 4 to 6 pick the city, the district and the site.
        findEdit(form.getChildAt(6)).performClick();
        androidx.appcompat.app.AlertDialog sites = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Position 1 selects the second site, and the positive button applies it.
        sites.getListView().performItemClick(null, 1, 1);
        sites.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CheckoutFixture.idle();
        assertTrue(CheckoutFixture.rows(form), CheckoutFixture.rows(form).contains("Sheung Wan Market"));
        hd.tintint.l.android.StartTest.shot(activity, "locker_form");
        saveRecipient(activity, "85212345678");
        android.view.View summary = CheckoutFixture.current(activity).getView();
        // saveRecipient waits only for the summary fragment; the payable total arrives later, so
        // it is awaited before callers read texts.
        CheckoutFixture.await(() -> ((android.widget.TextView) summary.findViewById(R.id.txt_price_pay_price)).getText().length() > 0);
    }

    /** Types the recipient's name and phone into the first two fields of the form and saves it. */
    private static void saveRecipient(TTCheckOutActivity activity, String phone) {
        RecyclerView form = CheckoutFixture.current(activity).getView().findViewById(R.id.recyclerView);
        CheckoutFixture.rows(form);
        int n = 0;
        for (int i = 0; i < form.getChildCount(); i++) {
            EditText e = findEdit(form.getChildAt(i));
            if (e != null) e.setText(n++ == 0 ? "Lin" : phone);
            if (n == 2) break;
        }
        // The next action sits in the activity's toolbar, so it is looked up on the activity.
        activity.findViewById(R.id.action_next).performClick();
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartCheckOutFragment);
    }

    private static EditText findEdit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
