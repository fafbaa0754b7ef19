/*
 * Supplies ViewPager2 with five tab fragments, each a fresh TabContainerFragment whose arguments
 * carry its position as the tab index.
 */
package app.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.tab.TabContainerFragment;

/**
 * The five main tabs, each a TabContainerFragment holding its own screen stack.
 */
public class MainPagerAdapter extends FragmentStateAdapter {
    public MainPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        TabContainerFragment fragment = new TabContainerFragment();
        Bundle args = new Bundle();
        // The tab index travels in the arguments so the fragment still has it when the framework
        // re-creates it from saved state.
        args.putInt("hd.tintint.l.android.fragment.Tab.TabContainerFragment.TAB_INDEX", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return 5;
    }
}
