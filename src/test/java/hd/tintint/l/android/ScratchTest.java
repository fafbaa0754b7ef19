package hd.tintint.l.android;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    private void open(int type) throws Exception {
        localserver.TestServer.get();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TTContainerActivity.class)
                .putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", type);
        try {
            Robolectric.buildActivity(TTContainerActivity.class, i).setup().get();
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper();
            System.out.println("TYPE " + type + " OK");
        } catch (Throwable t) { System.out.println("TYPE " + type + " FAIL"); t.printStackTrace(System.out); }
    }
    
    
    @Test public void main() throws Exception {
        localserver.TestServer.get();
        try {
            MainView m = Robolectric.buildActivity(MainView.class).setup().get();
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper();
            System.out.println("MAIN OK");
        } catch (Throwable t) { System.out.println("MAIN FAIL"); t.printStackTrace(System.out); }
    }
}
