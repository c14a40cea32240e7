/*
 * Placeholder fragment whose single action, the open-shop button, is passed on to whatever
 * listener the host has set.
 */
package com.selveno.bdshop.fragment;

import android.view.View;

import com.selveno.bdbase.fragment.BaseFragment;

import net.taldelia.app.R;

/**
 * Shown in place of the shop while the user has none: a hint and an "open shop" button.
 */
public class NoShopFragment extends BaseFragment {
    public interface OnOpenShopListener {
        void onOpenShop();
    }

    private OnOpenShopListener listener;

    public void setOnOpenShopListener(OnOpenShopListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_no_shop;
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.open_shop).setOnClickListener(v -> {
            // The listener is read at click time, so the host may set it at any point before the
            // tap; until then tapping does nothing.
            if (listener != null) {
                listener.onOpenShop();
            }
        });
    }
}
