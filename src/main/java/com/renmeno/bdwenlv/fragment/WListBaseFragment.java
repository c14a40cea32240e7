/*
 * Base for list pages that can be filtered by text and city.
 */
package com.renmeno.bdwenlv.fragment;

import com.selveno.bdbase.fragment.BaseFragment;

public abstract class WListBaseFragment extends BaseFragment {

    public abstract void search(String searchText, int cityId);
}
