package hd.tintint.l.android;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import hd.tintint.l.android.database.DBAgent;
import hd.tintint.l.android.modal.Product;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test public void launch() throws Exception {
        localserver.TestServer.get();
        android.app.Application a = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppLaunch.class).setup();
        Intent[] next = new Intent[1];
        try {
        app.http.LocalBackend.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        System.out.println("NEXT " + next[0]);
        } catch (Throwable t) { t.printStackTrace(System.out); }
        for (Product p : DBAgent.ProductDao.listVisible(a)) System.out.println("PROD " + p.name + " " + p.type + " " + p.title);
    }
}
