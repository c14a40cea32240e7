/*
 * Builds a QuickFragmentPageAdapter from a title array by wrapping the array in a fixed-size list
 * backed by it, then leaves all paging work to the parent class.
 */
package com.selveno.bdviews.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;
import java.util.List;

/**
 * QuickFragmentPageAdapter with its titles given as an array.
 */
public class QuickFragmentPageAdapter2 extends QuickFragmentPageAdapter {
    public QuickFragmentPageAdapter2(FragmentManager manager, List<? extends Fragment> fragments, String[] titles) {
        super(manager, fragments, Arrays.asList(titles));
    }
}
