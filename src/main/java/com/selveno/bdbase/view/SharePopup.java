/*
 * Shows the share menu as a full-width, content-high popup. The content view is inflated once, its
 * grid gets a four-column ShareAdapter, and the cancel view dismisses the popup. Click listeners
 * set on the popup go straight to the adapter.
 */
package com.selveno.bdbase.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdbase.R;
import com.selveno.bdbase.entity.ShareItem;

import java.util.List;

/**
 * The share menu: a sheet across the bottom of the screen with the given entries, four to a row,
 * and a cancel button that closes it.
 */
public class SharePopup extends PopupWindow {
    private final ShareAdapter adapter;

    public SharePopup(Activity activity, List<ShareItem> items) {
        // Inflated with no parent, so the layout root's own size is replaced by these window
        // sizes: full width, content height. The last argument makes the popup focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.share_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null but fully transparent background lets the popup close on a touch outside,
        // while the layout keeps its own look.
        setBackgroundDrawable(new ColorDrawable(0));
        View view = getContentView();
        RecyclerView list = view.findViewById(R.id.share_list);
        // Four columns, so six entries make two rows of four and two.
        list.setLayoutManager(new GridLayoutManager(activity, 4));
        adapter = new ShareAdapter(items);
        list.setAdapter(adapter);
        view.findViewById(R.id.share_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * Forwards to the adapter; it can be called before or after the popup is shown.
     */
    public void setOnShareClickListener(ShareAdapter.OnShareClickListener listener) {
        adapter.setOnShareClickListener(listener);
    }
}
