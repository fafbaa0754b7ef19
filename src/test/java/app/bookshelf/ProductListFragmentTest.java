package app.bookshelf;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.http.LocalBackend;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;
import localserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ProductListFragmentTest {

    @Test
    public void seriesListsItsBooksAndABookShowsItsIntroductions() throws Exception {
        TestServer.get();
        // Android's FacebookInitProvider starts the SDK the screens log to; Robolectric installs none.
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.setClientToken("test-client-token");
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        ProductSync.run();
        // The deep link product/info/books opens container 12 with the series name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TTContainerActivity.class)
                .putExtra("hd.tintint.l.android.TTContainerActivity.CONTAINER_TYPE", 12)
                .putExtra("hd.tintint.l.android.TTContainerActivity.BUNDLE_TAG_EXTRA_DATA1", "books");
        TTContainerActivity activity = Robolectric.buildActivity(TTContainerActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.product_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Books", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());

        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        LocalBackend.await(() -> activity.findViewById(R.id.product_detail_viewpager) != null);
        ViewPager pager = activity.findViewById(R.id.product_detail_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals("Classic Book NT$899", ((TextView) page.findViewById(R.id.txt_introduction)).getText().toString());
    }
}
