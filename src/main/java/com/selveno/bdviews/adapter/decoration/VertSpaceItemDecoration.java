/*
 * Adds a bottom offset to every item, converting spaceDp to pixels on each call with the
 * RecyclerView's display density, e.g. 8dp at density 3 gives 24px.
 */
package com.selveno.bdviews.adapter.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * spaceDp of room under every row.
 */
public class VertSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spaceDp;

    public VertSpaceItemDecoration(int spaceDp) {
        this.spaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = Math.round(spaceDp * parent.getResources().getDisplayMetrics().density);
    }
}
