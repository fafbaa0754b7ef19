/*
 * Two Robolectric tests of the picker's Instagram path. The first stores a token as an earlier
 * login would. It opens the picker for a new prints project, turns to page 3, and runs the login
 * activity that page requests against the local server's fake Instagram. It then checks that the
 * saved token equals the in-memory one and that the page lists the account's three media. The
 * second points the media task at a throwaway HTTP server that knows only media 1, whose image URL
 * cannot be loaded, so both tasks must report failure.
 */
package com.cyvetra.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvetra.ver2.controller.photopicker.PickerScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import app.auth.AppConfig;
import app.editor.check.InstagramMediaTask;
import hd.tintint.l.android.R;
import localserver.LocalServer;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class InstagramLoginActivityTest {

    /** A relaunch: the token of an earlier login is in the prefs, the in-memory one is gone. */
    @Test
    public void aSavedTokenLogsInAgainWithoutTheLoginButtonAndShowsTheAccountsMediaGrid() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocalServer server = TestServer.get();
        // The system property sends the app's Instagram calls to the local server's /instagram
        // path.
        System.setProperty("tintint.instagram", server.baseUrl() + "/instagram");
        // Three media, the count the grid must show at the end.
        server.addInstagramAccount("ig_tester", 3);
        // commit writes synchronously, so the token is in the prefs before the picker starts;
        // clearing the in-memory token reproduces a relaunch.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("igAccessToken", "IG-earlier").commit();
        AppConfig.instagramAccessToken = null;
        // An empty fake media store plus the storage permission lets the picker open with no
        // device photos.
        PickerScreens.INSTANCE.getRows().clear();
        Robolectric.setupContentProvider(PickerScreens.FakeMediaStore.class, MediaStore.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TTImageSelectorActivity picker = TTImageSelectorActivityTest.openForNewPrintsProject();
        EditorScreens.waitFor(() -> picker.findViewById(R.id.imagefolders_listview) != null);

        // Page 3 asks for the login screen with request code 140 and hides the button group.
        picker.openPageAt(3);
        EditorScreens.waitFor(() -> Shadows.shadowOf(picker).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult login = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(140, login.requestCode);
        assertEquals(View.GONE, picker.findViewById(R.id.rl_btn_group).getVisibility());

        // Instagram's page is asked for this build's client; the account has allowed it, so the page
        // goes straight on to the redirect address with a code, which the WebView's client takes.
        InstagramLoginActivity instagram = Robolectric.buildActivity(InstagramLoginActivity.class, login.intent).setup().get();
        // The content view's first child is a container, and the WebView is found among its
        // children by type.
        ViewGroup refresh = (ViewGroup) ((ViewGroup) instagram.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = null;
        for (int i = 0; i < refresh.getChildCount(); i++) if (refresh.getChildAt(i) instanceof WebView) web = (WebView) refresh.getChildAt(i);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("client_id=" + app.getString(R.string.instagram_client_id)));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // With redirects off, the Location header carries the redirect address with the code. It
        // is handed to the WebView client as if the page had navigated there, and true means the
        // client handled it.
        page.setInstanceFollowRedirects(false);
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
        EditorScreens.waitFor(instagram::isFinishing);
        // The login finishes only after storing a token that is the same in memory and in the
        // prefs.
        assertEquals(AppConfig.instagramAccessToken, app.getSharedPreferences("login", Context.MODE_PRIVATE).getString("igAccessToken", ""));

        // Back on the selector, page 3 is the account's media grid.
        TTImageSelectorActivityTest.selector.pause().stop();
        // Delivering the result between stop and restart mimics coming back from the login screen;
        // no result data is passed.
        Shadows.shadowOf(picker).receiveResult(login.intent, Activity.RESULT_OK, null);
        TTImageSelectorActivityTest.selector.restart().resume().postResume();
        // Waits for at least three items, then the next assertion pins the count to exactly three.
        EditorScreens.waitFor(() -> picker.findViewById(R.id.imagepicker) != null
                && ((RecyclerView) picker.findViewById(R.id.imagepicker)).getAdapter() != null
                && ((RecyclerView) picker.findViewById(R.id.imagepicker)).getAdapter().getItemCount() >= 3);
        assertEquals(3, ((RecyclerView) picker.findViewById(R.id.imagepicker)).getAdapter().getItemCount());
    }

    /** A media whose details can't be fetched (2), or whose image can't be loaded (1), fails its task. */
    @Test
    public void aMediaThatCannotBeFetchedOrLoadedFailsItsTask() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        com.sun.net.httpserver.HttpServer api = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", exchange -> {
            byte[] body = "{\"id\":\"1\",\"media_type\":\"IMAGE\",\"media_url\":\"http://127.0.0.1:1/gone.jpg\"}".getBytes();
            // Every path gets the same body, but only /1 answers 200. Media 2 gets a 404 on its
            // details, and media 1's details point at an image on port 1 that the test expects to
            // fail to load.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/1") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        System.setProperty("tintint.instagram", "http://127.0.0.1:" + api.getAddress().getPort());
        // A bare FragmentActivity is enough to host the tasks.
        Activity activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // Synchronized because the tasks add to the list from other threads.
        java.util.List<String> results = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        for (String id : new String[]{"1", "2"}) {
            InstagramMediaTask.InstagramMedia media = new InstagramMediaTask.InstagramMedia();
            media.id = id;
            // The loaded callback would add "loaded"; the final assertion shows it never runs.
            InstagramMediaTask task = new InstagramMediaTask(activity, media, loaded -> results.add("loaded"));
            EditorScreens.recordResult(task, results);
            task.start();
        }
        // Both tasks end in either order, and each adds one word, so two entries mean both are
        // done.
        EditorScreens.waitFor(() -> results.size() == 2);
        api.stop(0);
        assertEquals(java.util.Arrays.asList("failed", "failed"), results);
    }
}
