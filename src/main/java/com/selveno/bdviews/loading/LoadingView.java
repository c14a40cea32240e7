/*
 * A FrameLayout that holds one centred ProgressBar. show and reset make it fully visible, and hide
 * removes it from the layout.
 */
package com.selveno.bdviews.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning progress in the middle of the page while its content loads.
 */
public class LoadingView extends FrameLayout {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the progress again, stopping a fade-out that is under way. */
    public void show() {
        // Cancelling first keeps an alpha animation from continuing after the view is made opaque
        // again.
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    public void reset() {
        show();
    }

    public void hide() {
        // Hiding leaves the alpha and any running animation as they are.
        setVisibility(GONE);
    }
}
