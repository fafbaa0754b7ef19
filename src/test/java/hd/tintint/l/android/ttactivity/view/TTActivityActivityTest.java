/*
 * Opens an activity page the way MainView does, from a banner with a relative URL, and checks how
 * its web view client answers HTTP sign-in for two hosts. A recording handler lists each call, so
 * the list's order shows which host got which answer.
 */
package hd.tintint.l.android.ttactivity.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.http.WebServiceClient;
import app.model.Banner;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class TTActivityActivityTest {

    /** An activity page's web view signs in only to the app's own host and cancels any other. */
    @Test
    public void httpSignInGoesOnlyToTheAppsOwnHost() throws Exception {
        TestServer.get();
        MainView host = Robolectric.buildActivity(MainView.class, StartTest.launch(R.id.btn_next_time)).setup().get();
        host.openActivityDetail(new Banner(new JSONObject("{\"url\": \"/activity/1\"}")));
        // The page is started for a result, so its intent is taken from that record and the page
        // is built from it.
        Intent intent = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        TTActivityActivity page = Robolectric.buildActivity(TTActivityActivity.class, intent).setup().get();
        WebViewClient client = ((WebView) page.findViewById(R.id.wv_activity_content)).getWebViewClient();
        List<String> answers = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The web view argument is null, so only the handler calls are read.
        client.onReceivedHttpAuthRequest(null, handler, "other.example", "realm");
        // The app's own host is the host part of WebServiceClient's host URL.
        client.onReceivedHttpAuthRequest(null, handler, Uri.parse(WebServiceClient.getHostUrl()).getHost(), "realm");
        // The order counts: the foreign host must be cancelled first and the own host allowed
        // second.
        assertEquals(Arrays.asList("cancel", "proceed"), answers);
    }
}
