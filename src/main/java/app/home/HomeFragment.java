/*
 * Fragment that only gives BaseFragment its layout and screen name. Every lifecycle hook it
 * overrides is empty, so the screen shows the static contents of fragment_home.
 */
package app.home;

import android.os.Bundle;
import android.view.View;

import app.core.BaseFragment;

import hd.tintint.l.android.R;

/**
 * Root screen of the first ("ideas") tab.
 */
public class HomeFragment extends BaseFragment {
    @Override
    protected void setupViews(View rootView) {
    }

    @Override
    protected String getScreenName() {
        // Returned as a fixed string, so renaming the class leaves the screen name unchanged.
        return "HomeFragment";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {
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
