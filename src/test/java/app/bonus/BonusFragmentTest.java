package app.bonus;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import checkout.CheckoutFixture;
import hd.tintint.l.android.R;
import hd.tintint.l.android.TTContainerActivity;

/** C15: container 7 lists the member's bonus coupons. */
@RunWith(RobolectricTestRunner.class)
public class BonusFragmentTest {

    @Before
    public void setUp() throws Exception {
        CheckoutFixture.start();
    }

    @Test
    public void couponsListed() throws Exception {
        CheckoutFixture.signUp("bonus" + System.nanoTime());
        TTContainerActivity activity = CheckoutFixture.open(TTContainerActivity.class, CheckoutFixture.container(7));
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.rv_bonus);
        CheckoutFixture.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        String rows = CheckoutFixture.rows(list);
        System.out.println(rows);
        assertTrue(rows, rows.contains("BONUS10"));
    }
}
