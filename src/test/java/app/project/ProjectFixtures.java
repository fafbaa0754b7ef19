package app.project;

import android.app.Activity;
import android.content.Context;

import com.cyvetra.editor.EditorSdk;

import java.util.HashMap;
import java.util.List;

import localserver.TestServer;
import okhttp3.Cookie;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import app.card.ProjectEditor;
import app.card.SaveProjectTask;
import app.http.LocalBackend;
import app.res.TTSdkConfig;

/**
 * Test support for the project tests: the products the start stores from the local server, and a new
 * project document opened the way ProductDetailFragment opens one (EditorSdk.open, then the document).
 */
public final class ProjectFixtures {
    private ProjectFixtures() {}

    /**
     * LocalBackend's set-up on the class loader's one server (TestServer): the screens these tests
     * open may reach ApiClient, which keeps the first address it reads.
     */
    public static void startServer() throws Exception {
        LocalBackend.server = TestServer.get();
        TTSdkConfig.init(RuntimeEnvironment.getApplication(), "luzern-android", false);
        TTSdkConfig.setAppKeySource(() -> "test-device");
        final HashMap<String, List<Cookie>> jar = new HashMap<>();
        TTSdkConfig.setCookieStore(() -> jar);
    }

    /** A new project document of product with title, as the launcher makes it. */
    public static ProjectEditor newProject(String pid, String product, String title) throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        hd.tintint.l.android.StartTest.launch(hd.tintint.l.android.R.id.btn_next_time);
        EditorSdk.open(activity, product, "1");
        ProjectEditor.releaseInstance();
        ProjectEditor document = ProjectEditor.getInstance();
        document.createNewProject(activity, pid, product, title);
        return document;
    }

    /** Saves the open document as the editor does: project and page rows, then the draft upload. */
    public static String saveProject(Context context, ProjectEditor document) {
        final boolean[] saved = new boolean[1];
        new SaveProjectTask(context, EditorSdk.getInstance().getProjectSaver(), new SaveProjectTask.SaveCallback() {
            @Override
            public void onSaved(boolean ok) {
                saved[0] = true;
            }

            @Override
            public int getRevision() {
                return document.getPages().size();
            }
        }).execute();
        LocalBackend.await(() -> saved[0]);
        return document.getPid();
    }
}
