/*
 * Draws a divider in the 1px gap that getItemOffsets reserves under every child. onDraw paints it
 * only for laid-out children whose adapter position comes before the last one, so the final row
 * keeps the gap but shows no line.
 */
package com.selveno.bdviews.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A 1px light grey line under every row but the last, kept paddingDp away from both sides.
 */
public class DividerLine extends RecyclerView.ItemDecoration {
    private final int padding;
    private final Paint paint = new Paint();

    public DividerLine(Context context, int paddingDp) {
        // Converts dp to pixels once, e.g. paddingDp 16 at density 2.75 gives 44px of inset on
        // each side.
        padding = Math.round(paddingDp * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFEEEEEE);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.bottom = 1;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // With no adapter last is 0, and with an empty adapter it is -1, so in both cases no line
        // is drawn.
        int last = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < last) {
                canvas.drawRect(parent.getPaddingLeft() + padding, child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight() - padding, child.getBottom() + 1, paint);
            }
        }
    }
}
