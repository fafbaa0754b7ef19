package bonus;

import android.os.Bundle;

import app.tab.TabContainerFragment;

/**
 * The list of promotions (container type 6): the promotions tab's root, PromoFragment, in a
 * TabContainerFragment of its own, which PromoFragment expects as its parent.
 */
public class BonusListFragment extends TabContainerFragment {
    public static BonusListFragment newInstance() {
        BonusListFragment fragment = new BonusListFragment();
        Bundle extras = new Bundle();
        extras.putInt("hd.tintint.l.android.fragment.Tab.TabContainerFragment.TAB_INDEX", 1);
        fragment.setArguments(extras);
        return fragment;
    }
}
