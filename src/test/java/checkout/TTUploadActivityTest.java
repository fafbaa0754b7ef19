/*
 * Drives a whole checkout in Robolectric against the fixture's local backend. It first writes a
 * finished 24-page book into the project database, with one generated JPEG per photo frame and one
 * preview per page. It then puts the book in the cart, walks the checkout screens to the locker
 * summary and the invoice form, and runs the upload activity that the summary requests. The order
 * is then read back three ways: the order screen's texts, the order API's stored billing fields,
 * and the server's photo list for the project's permalink. That list must hold as many photos as
 * were written here.
 */
package checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.model.ProjectPage;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTCheckOutActivity;
import hd.tintint.l.android.TTUploadActivity;
import hd.tintint.l.android.database.DBAgent;

/**
 * Confirming the summary uploads the book's photos, checks out on the server and empties the
 * cart; the order carries the locker site and the invoice chosen on the way: a phone carrier, with the tax id typed on the company form.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TTUploadActivityTest {

    /**
     * Starts the checkout fixture before each test; tearDown closes it again, so every test begins
     * from the fixture's fresh state.
     */
    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void confirmPlacesTheOrder() throws Exception {
        // The nanosecond clock makes the buyer's name differ on each run.
        CheckoutFixture.signUp("buyer" + System.nanoTime());
        String id = CheckoutFixture.project("Trip");
        // A finished book: every frame holds a photo of its own, of the frame's crop size.
        Matcher frame = Pattern.compile("width=\"([0-9.]+)\" height=\"([0-9.]+)\"></photo>").matcher(CheckoutFixture.bookXml(24));
        // appendReplacement and appendTail rebuild the whole XML into this buffer, copying the
        // text between matches unchanged.
        StringBuffer xml = new StringBuffer();
        int photos = 0;
        // One pass per photo frame in the book XML, so photos ends as the frame count that the
        // last assertion compares with the server's photo list.
        while (frame.find()) {
            File photo = new File(CheckoutFixture.context().getCacheDir(), "photo" + photos + ".jpg");
            // The frame sizes are decimal strings, parsed as floats and truncated to whole pixels:
            // a width of "612.5" gives a 612-pixel-wide bitmap.
            Bitmap bitmap = Bitmap.createBitmap((int) Float.parseFloat(frame.group(1)), (int) Float.parseFloat(frame.group(2)), Bitmap.Config.ARGB_8888);
            // Each photo gets its own solid colour: photo 0 is rgb(0, 0, 255) and photo 10 is
            // rgb(40, 0, 215).
            bitmap.eraseColor(Color.rgb(photos * 4, 0, 255 - photos * 4));
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // $1 and $2 keep the size attributes, and the photo's absolute path goes inside the
            // element; quoteReplacement stops a $ or backslash in the path from being read as a
            // group reference.
            frame.appendReplacement(xml, "width=\"$1\" height=\"$2\">" + Matcher.quoteReplacement(photo.getAbsolutePath()) + "</photo>");
            photos++;
        }
        // Without the tail, the XML would end right after the last frame's replacement.
        frame.appendTail(xml);
        ContentValues values = new ContentValues();
        values.put("project_data", xml.toString());
        DBAgent.ProjectDao.updateProject(CheckoutFixture.context(), id, values);
        // ... and the page previews the editor stores with it.
        ArrayList<ProjectPage> pages = new ArrayList<>();
        // Indexes 0 to 23, one per page of the 24-page book XML; the previews go in filesDir while
        // the photos went in cacheDir.
        for (int i = 0; i < 24; i++) {
            ProjectPage page = new ProjectPage();
            page.projectId = id;
            page.pageIndex = i;
            page.file = "page" + i + ".jpg";
            try (FileOutputStream out = new FileOutputStream(new File(CheckoutFixture.context().getFilesDir(), page.file))) {
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            pages.add(page);
        }
        DBAgent.ProjectPageDao.savePages(CheckoutFixture.context(), id, pages);
        CheckoutFixture.addCart(0, "squarebook", id, 1);
        TTCheckOutActivity activity = CheckoutFixture.openCheckout();
        activity.findViewById(R.id.btn_checkout).performClick();
        // Runs the looper until the delivery-method screen is on top.
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartDeliveryMethodFragment);
        CartDeliveryCvsAddressFragmentTest.toLockerSummary(activity);
        // The invoice: the billing row opens the invoice form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The two-second idle first lets delayed main-looper work run before the billing row is
        // tapped.
        CheckoutFixture.current(activity).getView().findViewById(R.id.layout_billing).performClick();
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartDeliveryAddressFragment);
        android.view.View billing = CheckoutFixture.current(activity).getView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The company form's name and tax id fields are compound views, so the text goes into the
        // edit_content inside each one.
        billing.findViewById(R.id.firm_btn).performClick();
        ((android.widget.EditText) billing.findViewById(R.id.et_firm_name).findViewById(R.id.edit_content)).setText("Acme Ltd");
        ((android.widget.EditText) billing.findViewById(R.id.et_firm_tax_id).findViewById(R.id.edit_content)).setText("12345678");
        hd.tintint.l.android.StartTest.shot(activity, "billing_firm");
        // Switching to donation only checks its note. The tax id typed above stays in the view and
        // still reaches the order, as the billing assertion further down shows.
        billing.findViewById(R.id.donate_btn).performClick();
        assertEquals("The invoice is donated to a charity and not sent to you.", ((android.widget.TextView) billing.findViewById(R.id.tv_invoice_note)).getText().toString());
        hd.tintint.l.android.StartTest.shot(activity, "billing_donate");
        // A personal invoice on a phone carrier: "ABC" is refused, "/ABC1234" goes on.
        billing.findViewById(R.id.personal_btn).performClick();
        assertTrue(billing.findViewById(R.id.rb_phone).isShown());
        billing.findViewById(R.id.v_phone_carrier_title).performClick();
        CheckoutFixture.idle();
        android.widget.EditText carrier = billing.findViewById(R.id.et_phone_carrier).findViewById(R.id.edit_content);
        // The valid form is typed once for the screenshot, then replaced with "ABC" so that the
        // next submit is refused.
        carrier.setText("/ABC1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        hd.tintint.l.android.StartTest.shot(activity, "billing_personal");
        carrier.setText("ABC");
        billing.findViewById(R.id.submit_btn).performClick();
        CheckoutFixture.idle();
        // A refused carrier keeps the invoice form on top instead of moving on to the summary.
        assertTrue(CheckoutFixture.current(activity) instanceof CartDeliveryAddressFragment);
        carrier.setText("/ABC1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        billing.findViewById(R.id.submit_btn).performClick();
        CheckoutFixture.await(() -> CheckoutFixture.current(activity) instanceof CartCheckOutFragment);
        android.view.View summary = CheckoutFixture.current(activity).getView();
        // A non-empty pay price means the summary's price call has returned.
        CheckoutFixture.await(() -> ((android.widget.TextView) summary.findViewById(R.id.txt_price_pay_price)).getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        summary.findViewById(R.id.btn_submit).performClick();
        CheckoutFixture.idle();
        CheckoutFixture.idle();
        // Confirmation goes through a dialog on the summary's child fragment manager. Robolectric
        // only records the upload activity's start, so its intent is taken from the
        // started-for-result queue.
        CheckoutFixture.confirm(CheckoutFixture.current(activity).getChildFragmentManager());
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The upload activity is built by hand from that intent. It may finish before ever showing
        // its list, so the first wait accepts either state.
        TTUploadActivity upload = CheckoutFixture.open(TTUploadActivity.class, intent);
        CheckoutFixture.await(() -> upload.findViewById(R.id.recycleView) != null || upload.isFinishing());
        hd.tintint.l.android.StartTest.shot(upload, "upload");
        CheckoutFixture.await(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        String orderId = shadowOf(upload).getResultIntent().getStringExtra(TTCheckOutActivity.ORDER_ID_EXTRA);
        assertTrue(orderId, orderId != null && !orderId.isEmpty());
        // An empty cart after the upload shows that checkout cleared it.
        assertEquals(0, DBAgent.CartDao.countCarts(activity));
        // The order carries the locker site and the company invoice.
        TTCheckOutActivity info = CheckoutFixture.open(TTCheckOutActivity.class,
                new Intent(CheckoutFixture.context(), TTCheckOutActivity.class).putExtra(TTCheckOutActivity.ORDER_ID_EXTRA, orderId));
        // Opened with only the order id; its texts contain that id once the order has loaded.
        CheckoutFixture.await(() -> CheckoutFixture.texts(CheckoutFixture.current(info).getView()).contains(orderId));
        String shown = CheckoutFixture.texts(CheckoutFixture.current(info).getView());
        assertTrue(shown, shown.contains("345 Queen's Road Central") && shown.contains("Personal invoice"));
        app.http.LocalBackend.Json order = new app.http.LocalBackend.Json();
        app.services.EditorServices.orderApi.getOrderInfo(orderId, order);
        CheckoutFixture.await(() -> order.done);
        JSONObject billed = order.body.getJSONObject("data");
        // The three fields are joined by spaces: the carrier type code, the phone carrier id and
        // the tax id from the company form.
        assertEquals("3J0002 /ABC1234 12345678", billed.getString("billing_carrier_type") + " " + billed.getString("billing_carrier_id2") + " " + billed.getString("billing_taxid"));
        hd.tintint.l.android.StartTest.shot(info, "order_placed");
        // The project's permalink is read from the database after the upload.
        String permalink = DBAgent.ProjectDao.findByProjectId(activity, id).permalink;
        // setDoOutput with a written body makes this a POST of the form field permalink_list.
        HttpURLConnection uploaded = (HttpURLConnection) new URL(CheckoutFixture.server.baseUrl() + "/project/photos").openConnection();
        uploaded.setDoOutput(true);
        uploaded.getOutputStream().write(("permalink_list=" + permalink).getBytes("UTF-8"));
        try (InputStream in = uploaded.getInputStream()) {
            // The \A delimiter makes the Scanner read the whole response as one token.
            JSONObject body = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertEquals(photos, body.getJSONArray("data").getJSONObject(0).getJSONArray("photos").length());
        }
    }
}
