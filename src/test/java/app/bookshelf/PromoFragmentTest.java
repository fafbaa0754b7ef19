/*
 * Opens the main activity on tab 1 through intent extras and checks the promotions list in two
 * places. Tapping the second banner opens the bonus dialog, and the member menu's Promo entry
 * starts a container activity whose list shows the server's banners. banners() is the shared wait:
 * it polls until the list exists and holds two items, then measures and lays it out by hand so
 * view holders exist for clicks and text reading. openMain starts the test server before any
 * activity is built.
 */
package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.BonusDialog;
import app.http.LocalBackend;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;
import localserver.TestServer;

/** The promotions list, as tab 1 and as the member menu's "Promo" (container 6), shows the server's banners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoFragmentTest {

    private static MainView openMain() throws Exception {
        TestServer.get();
        // The two extras ask the main view to click tab 1 when it starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainView.class)
                .putExtra("hd.tintint.l.android.mainview.actin", "hd.tintint.l.android.mainview.actin.clicktab")
                .putExtra("hd.tintint.l.android.mainview.actin.clicktab", 1);
        return Robolectric.buildActivity(MainView.class, intent).setup().get();
    }

    /** The activity's promotions list once it shows the server's two banners. */
    private static RecyclerView banners(Activity activity) {
        LocalBackend.await(() -> activity.findViewById(R.id.rv_promo) != null);
        RecyclerView promos = activity.findViewById(R.id.rv_promo);
        LocalBackend.await(() -> promos.getAdapter().getItemCount() == 2);
        // Robolectric runs no real layout pass here; measuring and laying out at 1080×4000 makes
        // the adapter bind view holders, and without them findViewHolderForAdapterPosition returns
        // null.
        promos.measure(0, 0);
        promos.layout(0, 0, 1080, 4000);
        return promos;
    }

    @Test
    public void promoTabShowsTheServersBannersAndABonusLinkOpensTheBonusDialog() throws Exception {
        MainView main = openMain();
        // Position 1 is the banner whose tap is expected to open the bonus dialog.
        banners(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BonusDialog);
        BonusDialog bonus = (BonusDialog) ShadowDialog.getLatestDialog();
        // Each poll advances the main looper by 100 ms so the dialog's queued work runs; the wait
        // ends once the done button has text.
        LocalBackend.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return ((android.widget.TextView) bonus.findViewById(R.id.btn_done)).getText().length() > 0;
        });
        hd.tintint.l.android.StartTest.shot(bonus.getWindow().getDecorView(), "bonus_dialog");
    }

    @Test
    public void memberMenuPromoListsTheServersBanners() throws Exception {
        MainView main = openMain();
        ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(4).select();
        LocalBackend.await(() -> main.findViewById(R.id.rv_account) != null);
        // Finds the menu row by its visible title and clicks the text's parent, the row that takes
        // the click.
        View promo = com.cyvetra.ver2.Ver2Screens.INSTANCE.findText(main.findViewById(R.id.rv_account), main.getString(R.string.member_title_promo));
        ((View) promo.getParent()).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The menu starts the container for a result, using request code 16.
        assertEquals(16, started.requestCode);

        // Robolectric does not launch started activities, so the container is built by hand from
        // the recorded intent.
        TTContainerActivity container = Robolectric.buildActivity(TTContainerActivity.class, started.intent).setup().get();
        RecyclerView promos = banners(container);
        String shown = checkout.CheckoutFixture.texts(promos);
        assertTrue(shown, shown.contains("Spring sale") && shown.contains("10% off"));
        hd.tintint.l.android.StartTest.shot(container, "member_promo");
    }
}
