/*
 * Runs the checkout pay flow twice in one test. Each pass places an order, opens Pay on it,
 * fetches the page its web view loaded and follows one link of that page without redirects. It
 * then hands the redirect target to the web view client as a finished page. The helper checks the
 * screen's result and returns the paid flag the order API reports.
 */
package hd.tintint.l.android.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.http.LocalBackend;
import app.services.EditorServices;
import checkout.CheckoutFixture;

/** The pay page (local stub) in the Pay web view; its paydone return ends the screen with the result. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PayTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    /** Opens Pay for a new order, follows the stub page's link with the given id, returns the order's paid flag. */
    private static int pay(String linkId, boolean expectSuccess) throws Exception {
        String orderId = CheckoutFixture.placeOrder();
        Pay pay = CheckoutFixture.open(Pay.class, new Intent(CheckoutFixture.context(), Pay.class).putExtra(Pay.ORDER_ID, orderId));
        hd.tintint.l.android.StartTest.shot(pay, "pay");
        java.lang.reflect.Field field = Pay.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(pay);
        String page;
        // The page is fetched directly from the URL the web view was last asked to load, and the
        // "\\A" delimiter makes next() return the whole stream.
        try (java.util.Scanner s = new java.util.Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A")) {
            page = s.next();
        }
        // The link is found by its id attribute, and since the href is HTML text, &amp; is turned
        // back into & before the request.
        Matcher m = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        HttpURLConnection c = (HttpURLConnection) new URL(CheckoutFixture.server.baseUrl() + m.group(1).replace("&amp;", "&")).openConnection();
        // Redirects are not followed, so the Location header, the return address the web view
        // would have gone to, can be passed to onPageFinished as the page that loaded.
        c.setInstanceFollowRedirects(false);
        String back = c.getHeaderField("Location");
        shadowOf(web).getWebViewClient().onPageFinished(web, back);
        // Lets the main looper run what onPageFinished posted before the finish is checked.
        CheckoutFixture.idle();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertEquals(expectSuccess, shadowOf(pay).getResultIntent().getBooleanExtra(Pay.PAY_DONE_RESULT, !expectSuccess));

        LocalBackend.Json info = new LocalBackend.Json();
        EditorServices.orderApi.getOrderInfo(orderId, info);
        // Order info arrives asynchronously, so this waits until the handler marks it done.
        CheckoutFixture.await(() -> info.done);
        return info.body.getJSONObject("data").getInt("paid");
    }

    @org.junit.After
    public void tearDown() {
        CheckoutFixture.closeAll();
    }

    @Test
    public void paidOrDeclined() throws Exception {
        // The nanoTime suffix gives each run a new member name, so it does not clash with a member
        // already on the server.
        CheckoutFixture.signUp("payer" + System.nanoTime());
        assertEquals(1, pay("pay-creditcard", true));
        assertEquals(0, pay("pay-fail", false));
    }
}
