package com.selveno.bdbase.fragment;

import com.selveno.bdbase.R;

/** An empty page, for tabs whose content is reached elsewhere. */
public class BlankFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_blank;
    }
}
