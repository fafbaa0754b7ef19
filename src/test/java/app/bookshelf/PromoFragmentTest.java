package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.BonusDialog;
import app.http.LocalBackend;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PromoFragmentTest {

    @Test
    public void promoTabShowsTheServersBannersAndABonusLinkOpensTheBonusDialog() throws Exception {
        TestServer.get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainView.class)
                .putExtra("hd.tintint.l.android.mainview.actin", "hd.tintint.l.android.mainview.actin.clicktab")
                .putExtra("hd.tintint.l.android.mainview.actin.clicktab", 1);
        MainView main = Robolectric.buildActivity(MainView.class, intent).setup().get();
        LocalBackend.await(() -> main.findViewById(R.id.rv_promo) != null);
        RecyclerView promos = main.findViewById(R.id.rv_promo);
        LocalBackend.await(() -> promos.getAdapter().getItemCount() == 2);

        promos.measure(0, 0);
        promos.layout(0, 0, 1080, 4000);
        promos.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BonusDialog);
    }
}
