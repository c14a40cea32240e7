/*
 * Base image view whose subclasses call clipCorners once in their constructors. That call installs
 * an outline provider that works from the view's current size and turns on clipping to that
 * outline.
 */
package com.selveno.bdviews.image;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The app's image view. The subclasses clip the picture to their shape.
 */
public class BaseImageView extends AppCompatImageView {
    public BaseImageView(Context context) {
        this(context, null);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clips to a circle when radiusDp is negative, else rounds every corner or the top two only. */
    void clipCorners(float radiusDp, boolean topOnly) {
        // Density is read once here, so the radius in pixels stays fixed. E.g. 4dp at density 3 is
        // 12px, and with topOnly the outline runs 12px below the bottom edge.
        float radius = radiusDp * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (radius < 0) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                } else {
                    // Reaching below the bottom leaves the bottom corners square.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + (topOnly ? (int) radius : 0), radius);
                }
            }
        });
        setClipToOutline(true);
    }
}
