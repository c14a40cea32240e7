/*
 * Clips itself to an oval that fills its bounds by passing a negative radius, so square views
 * become circles.
 */
package com.selveno.bdviews.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image view (avatars).
 */
public class CircleImageView extends BaseImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipCorners(-1, false);
    }
}
