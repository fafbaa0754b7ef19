package bonus;

import android.os.Bundle;
import android.view.View;

import app.core.BaseFragment;

import hd.tintint.l.android.R;

/**
 * The list of bonuses the member can claim (container type 6).
 */
public class BonusListFragment extends BaseFragment {
    public static BonusListFragment newInstance() {
        return new BonusListFragment();
    }

    @Override
    protected void setupViews(View rootView) {
    }

    @Override
    protected String getScreenName() {
        return "BonusListFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_bonus_list;
    }

    @Override
    protected void initData4() {
    }

    @Override
    protected void loadArguments(Bundle savedInstanceState) {
    }

    @Override
    protected void onStopHook() {
    }

    @Override
    protected void onResumeHook() {
    }
}
