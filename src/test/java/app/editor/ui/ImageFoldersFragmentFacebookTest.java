/*
 * Runs the photo selector's Facebook source against the local server after a real app start. A
 * Facebook album named Trip with two photos is registered for a test token. The SDK's domain and
 * current token are then pointed at that server. The test walks the folder list, the album,
 * select-all and done. Both picked photos must then have URLs under the server's placeholder image
 * path and nonempty cached files.
 */
package app.editor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.provider.MediaStore;
import android.widget.ListView;

import com.cyvetra.editor.EditorScreens;
import com.cyvetra.editor.TTImageSelectorActivity;
import com.cyvetra.editor.TTImageSelectorActivityTest;
import com.cyvetra.editor.templates.item.SelectedPhoto;
import com.cyvetra.ver2.controller.photopicker.PickerScreens;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.android.okhttp.HttpsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.auth.AppConfig;
import app.editor.helper.CacheFiles;
import app.picker.PhotoItem;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;
import localserver.LocalServer;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFoldersFragmentFacebookTest {

    /**
     * Clicks the first row of the folder list whose path is the given one, once the list shows it,
     * saving the list as target/screens/{shot}.png first.
     */
    private static void clickFolder(TTImageSelectorActivity picker, String path, String shot) throws Exception {
        // A one-element array, so the polling lambda can store the row it found; -1 means not
        // listed yet.
        int[] row = {-1};
        EditorScreens.waitFor(() -> {
            ListView list = picker.findViewById(R.id.imagefolders_listview);
            // The null checks let the loop run before the list or its adapter exist; if several
            // rows match, the last one wins, and performItemClick below passes that row as both
            // position and id.
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (path.equals(((PhotoItem) list.getAdapter().getItem(i)).path)) row[0] = i;
            }
            return row[0] >= 0;
        });
        StartTest.shot(picker, shot);
        ((ListView) picker.findViewById(R.id.imagefolders_listview)).performItemClick(null, row[0], row[0]);
    }

    /**
     * The SDK's GET sets chunked streaming, which the JDK's HttpURLConnection refuses (Android's takes
     * it), so https URLs to this machine open through Android's own handler, trusting the given TLS;
     * others stay the JDK's. The factory is one per JVM: a later call keeps the first.
     */
    private static SSLSocketFactory localTls;

    private static void androidHttpsToThisMachine(SSLSocketFactory tls) throws Exception {
        localTls = tls;
        // Made before the factory is installed, so this URL keeps the JDK's https handler; as a
        // context URL below it hands that handler to other hosts.
        URL jdk = new URL("https://127.0.0.1/");
        try {
            // The JVM takes one factory only and a second set throws an Error, caught here so
            // later calls go on; protocols other than https get null, which leaves them to the
            // default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // The form without a proxy defers to the two-argument one with null.
                    return openConnection(url, null);
                }

                @Override
                protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                    if (!"127.0.0.1".equals(url.getHost())) {
                        // Other hosts are reopened through the jdk context, with the given proxy
                        // when there is one.
                        return proxy == null ? new URL(jdk, url.toString()).openConnection() : new URL(jdk, url.toString()).openConnection(proxy);
                    }
                    // A URL built with HttpsHandler opens Android's connection; the cast relies on
                    // that connection being an HttpsURLConnection.
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(null, url.toString(), new HttpsHandler()).openConnection();
                    connection.setSSLSocketFactory(localTls);
                    return connection;
                }

                @Override
                protected int getDefaultPort() {
                    // 443 is the https default, used when a URL names no port.
                    return 443;
                }
            });
        } catch (Error alreadySet) {
        }
    }

    @Test
    public void aTestUsersAlbumTripIsListedAndItsPickedPhotosAreDownloaded() throws Exception {
        // The fake media rows are shared, so leftovers from other tests are cleared before the
        // provider is registered.
        PickerScreens.INSTANCE.getRows().clear();
        Robolectric.setupContentProvider(PickerScreens.FakeMediaStore.class, MediaStore.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LocalServer server = TestServer.get();
        // A real start first: its config switches decide whether the Facebook page shows.
        StartTest.launch(R.id.btn_next_time);
        // Registered for the same token string the AccessToken below carries; its 2 photos match
        // the count passed to selectAllThenDone.
        server.addFacebookAlbum("fb-test-user-token", "Trip", 2);
        TTImageSelectorActivity picker = TTImageSelectorActivityTest.openForNewPrintsProject();

        // As after a Facebook login (a sign-in service, not run here); the Graph host is the stand-in.
        FacebookSdk.setFacebookDomain(server.graphDomain());
        androidHttpsToThisMachine(server.graphTls().getSocketFactory());
        AccessToken token = new AccessToken("fb-test-user-token", FacebookSdk.getApplicationId(), "10001", null,
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        // Set both on the SDK and on AppConfig, so code reading either one sees the login.
        AppConfig.accessToken = token;

        // The first click opens the Facebook source and the second the Trip album; each saves a
        // screenshot of the list first.
        clickFolder(picker, "\u6211\u7684Facebook", "picker_folders");
        clickFolder(picker, "Trip", "facebook_albums");
        TTImageSelectorActivityTest.selectAllThenDone(picker, 2);

        // Waits until done has started the next activity for result before the selection is
        // checked.
        EditorScreens.waitFor(() -> Shadows.shadowOf(picker).peekNextStartedActivityForResult() != null);
        assertEquals(2, picker.getSelectedPhotos().size());
        for (SelectedPhoto photo : picker.getSelectedPhotos()) {
            String url = photo.getOriginalPhotoPath();
            // The URL is the failure message; each must lie under the 720x480 placeholder path
            // with the Trip- prefix and have a nonempty cached copy at the path CacheFiles builds
            // for it.
            assertTrue(url, url.startsWith(server.baseUrl() + "/img/placeholder/720x480/Trip-") && new File(CacheFiles.buildImagePath(picker, "photo", url)).length() > 0);
        }
    }
}
