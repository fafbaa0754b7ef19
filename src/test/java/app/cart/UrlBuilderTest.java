/*
 * Feeds two deep links to the link handler from the main activity and follows each recorded intent
 * into a hand-built container activity. A product info link must open container type 12 with the
 * product detail pager. The help path must open container type 3, whose content fragment is a
 * WebView page loading an address under /help/ask. The Facebook SDK is given test ids and
 * initialised before the main activity is built.
 */
package app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bookshelf.ProductDetailFragment;
import app.bookshelf.WebViewFragment;
import app.http.LocalBackend;
import app.http.WebServiceClient;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;
import hd.tintint.l.android.TTContainerActivity;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class UrlBuilderTest {

    @Test
    public void productLinkOpensItsDetailAndOtherLinksOpenTheWebView() throws Exception {
        TestServer.get();
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.setClientToken("test-client-token");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        MainView main = Robolectric.buildActivity(MainView.class, StartTest.launch(R.id.btn_next_time)).setup().get();

        // The path /product/info/squarebook names the product the link points to.
        UrlBuilder.handleDeepLink(main, "Square Book", WebServiceClient.getHostUrl() + "/product/info/squarebook");
        Intent product = shadowOf(main).getNextStartedActivity();
        // 0 is the default when the extra is absent, so a missing container type fails the check.
        assertEquals(12, product.getIntExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 0));
        TTContainerActivity detail = Robolectric.buildActivity(TTContainerActivity.class, product).setup().get();
        LocalBackend.await(() -> detail.findViewById(R.id.product_detail_viewpager) != null);
        StartTest.shot(detail, "product_detail");

        // Contact us: the help page in container 3's WebView.
        UrlBuilder.handleDeepLink(main, "Contact us", UrlBuilder.helpPath);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(3, web.getIntExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 0));
        TTContainerActivity page = Robolectric.buildActivity(TTContainerActivity.class, web).setup().get();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WebViewFragment);
        WebView webView = page.findViewById(R.id.webview);
        // The loaded URL is also the failure message, so a wrong address is shown when the check
        // fails.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().contains("/help/ask"));
        StartTest.shot(page, "webview");
    }
}
