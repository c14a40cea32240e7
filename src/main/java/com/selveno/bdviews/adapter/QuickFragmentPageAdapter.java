/*
 * Pager adapter over two parallel lists that it holds by reference, not by copy. Page i shows
 * fragments.get(i) with the title titles.get(i). The count follows fragments, so titles must be at
 * least as long, and both lists must change together.
 */
package com.selveno.bdviews.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments with their tab titles, read from the caller's lists (which it may change before
 * the pager asks). Only the shown page is resumed.
 */
public class QuickFragmentPageAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;
    private final List<? extends CharSequence> titles;

    public QuickFragmentPageAdapter(FragmentManager manager, List<? extends Fragment> fragments, List<? extends CharSequence> titles) {
        // With this behaviour, off-screen pages stay STARTED and only the visible page reaches
        // RESUMED.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /** A page is known by its fragment, so a fragment put in place of another is shown. */
    @Override
    public long getItemId(int position) {
        // The androidx Fragment hashCode is identity-based. A new fragment object at the same
        // position therefore gets a new id, and the manager creates its page instead of reusing
        // the old fragment's.
        return fragments.get(position).hashCode();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
