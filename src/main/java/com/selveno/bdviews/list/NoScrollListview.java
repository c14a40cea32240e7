/*
 * Measures as tall as all its rows and turns off nested scrolling, so a surrounding scroller takes
 * the gestures.
 */
package com.selveno.bdviews.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that does not scroll itself: it is as tall as all its rows, for use inside scrolling
 * pages and rows.
 */
public class NoScrollListview extends RecyclerView {
    public NoScrollListview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // MeasureSpec stores its mode in the top two bits, so the largest size is shifted down to
        // fit. AT_MOST lets the list grow to the height of its content.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
