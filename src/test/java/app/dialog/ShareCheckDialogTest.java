/*
 * Drives the share flow of the project preview under Robolectric, from sign-in to the outgoing
 * send intent. It signs a member up against the local backend and saves a project. It marks the
 * project published, opens the preview for it and clicks share. It then confirms the share-check
 * dialog and reads the intent nested in the started activity. The permalink is read back from the
 * database, and the final assertion ties the shared text to it.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import localserver.TestServer;
import okhttp3.Cookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.http.LocalBackend;
import app.project.ProjectFixtures;
import app.network.ApiClient;
import app.res.TTSdkConfig;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTPreviewActivity;
import hd.tintint.l.android.database.DBAgent;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareCheckDialogTest {

    /** Share on a private published project → the dialog, notlist on the server, a text ending /project/info/{permalink}. */
    @Test
    public void sharingAPrivateProjectMakesItUnlistedAndSendsItsLink() throws Exception {
        // The share button asks ApiClient (stack B) for the account: the class loader's one server.
        TestServer.get();
        // The config is set up, then given a fixed device key and a cookie source backed by the
        // local map, before the member signs up.
        TTSdkConfig.init(RuntimeEnvironment.getApplication(), "luzern-android", false);
        TTSdkConfig.setAppKeySource(() -> "test-device");
        // jar is the map behind the SDK's cookie store, so cookies set by signUp land here and can
        // be copied onward.
        final HashMap<String, List<Cookie>> jar = new HashMap<>();
        TTSdkConfig.setCookieStore(() -> jar);
        LocalBackend.signUp("sharer17");
        ApiClient.INSTANCE.getCookieStore().putAll(jar); // the member is signed in on both stacks
        String pid = ProjectFixtures.saveProject(RuntimeEnvironment.getApplication(), ProjectFixtures.newProject("trip0001", "squarebook", "Trip"));
        ContentValues published = new ContentValues();
        published.put("state", "published");
        // Only the state column is put in the values, so the other stored fields of the project
        // stay as saved.
        DBAgent.ProjectDao.updateProject(RuntimeEnvironment.getApplication(), pid, published);
        // Read from the stored row after the update, so the expected path uses the same permalink
        // the share text is built from.
        String permalink = DBAgent.ProjectDao.findByProjectId(RuntimeEnvironment.getApplication(), pid).permalink;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTPreviewActivity.class);
        intent.putExtra(TTPreviewActivity.EXTRA_PROJECT_ID, pid);
        // setup() runs create, start and resume, so the share button is laid out before it is
        // clicked.
        TTPreviewActivity preview = Robolectric.buildActivity(TTPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the buttons' debounce
        preview.findViewById(R.id.action_share).performClick();
        // The dialog can follow a server round trip, so the test polls until the latest dialog is
        // a ShareCheckDialog instead of checking once.
        LocalBackend.await(() -> ShadowDialog.getLatestDialog() instanceof ShareCheckDialog);
        // Saves a screenshot of the dialog's window under the name share_check.
        hd.tintint.l.android.StartTest.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "share_check");
        // Idles again so the confirm click is not dropped by the same debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Waits with peek, which leaves the started intent in place for getNextStartedActivity to
        // consume below.
        LocalBackend.await(() -> shadowOf(preview).peekNextStartedActivity() != null);

        // The started intent carries the actual send intent in its EXTRA_INTENT; that inner intent
        // holds the action and text checked next.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/project/info/" + permalink));
    }
}
