/*
 * Shows a full-width list at the bottom of the screen whose rows come from an OptionAdapter.
 * Options and the click listener pass straight to that adapter, and the cancel view only dismisses
 * the dialog.
 */
package com.selveno.bdviews.dialog;

import android.content.Context;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdviews.R;

import java.util.List;

import m5.OptionAdapter;

/**
 * A choice of options with pictures at the bottom of the screen, with a cancel row.
 */
public class BottomSelectDialogWithPic extends BaseDialog {
    private final OptionAdapter adapter;

    /**
     * @param gravity   where each option's content sits in its row, e.g. Gravity.CENTER (17)
     * @param themeResId the dialog's theme, 0 for the default
     */
    public BottomSelectDialogWithPic(Context context, int gravity, int themeResId) {
        super(context, themeResId);
        // The content must be set before the views below are looked up, because findViewById
        // searches this layout.
        setContentView(R.layout.dialog_bottom_select);
        setupWindow(true, Gravity.BOTTOM);
        adapter = new OptionAdapter(gravity);
        RecyclerView list = findViewById(R.id.option_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        findViewById(R.id.option_cancel).setOnClickListener(v -> dismiss());
    }

    /**
     * The raw List goes to the adapter unchanged, so its elements must be whatever OptionAdapter
     * expects.
     */
    public void setOptions(List options) {
        adapter.setOptions(options);
    }

    public void setOnOptionClickListener(OptionAdapter.OnOptionClickListener listener) {
        adapter.setOnOptionClickListener(listener);
    }
}
