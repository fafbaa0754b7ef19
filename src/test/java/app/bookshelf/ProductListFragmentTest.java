/*
 * Drives one series' product list in a Robolectric-built main activity against the local test
 * server. It opens the series, waits for the list to fill, clicks the first entry and checks the
 * detail pager it opens. The list and the pager appear only after queued or background work, so
 * each lookup follows a wait.
 */
package app.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.http.LocalBackend;
import hd.tintint.l.android.MainView;
import hd.tintint.l.android.R;
import hd.tintint.l.android.StartTest;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ProductListFragmentTest {

    @Test
    public void seriesListsItsBooksAndABookShowsItsIntroductions() throws Exception {
        TestServer.get();
        // The start stores the catalogue; the series "books" opens its list in the products tab.
        MainView main = Robolectric.buildActivity(MainView.class, StartTest.launch(R.id.btn_next_time)).setup().get();
        main.showProduct("books");
        // Runs main-looper tasks due within the next simulated second, so work queued on the main
        // thread by showProduct can run before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls until the list view exists and its adapter is set; finding the view alone is not
        // enough, because reading a count from a null adapter would throw.
        LocalBackend.await(() -> main.findViewById(R.id.product_listview) != null
                && ((ListView) main.findViewById(R.id.product_listview)).getAdapter() != null);
        ListView list = main.findViewById(R.id.product_listview);
        // Two rows are expected for this series.
        assertEquals(2, list.getAdapter().getCount());

        // A null view is accepted by performItemClick; the listener receives position 0 and that
        // row's id.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        LocalBackend.await(() -> main.findViewById(R.id.product_detail_viewpager) != null);
        ViewPager pager = main.findViewById(R.id.product_detail_viewpager);
        // The clicked book's detail pager has two pages, and the first page's introduction text is
        // compared.
        assertEquals(2, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals("Classic Book NT$899", ((TextView) page.findViewById(R.id.txt_introduction)).getText().toString());
    }
}
