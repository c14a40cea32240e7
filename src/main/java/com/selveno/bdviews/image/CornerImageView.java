/*
 * Clips all four corners to a 4dp radius through BaseImageView's outline clipping, set once in the
 * constructor.
 */
package com.selveno.bdviews.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image view with rounded corners.
 */
public class CornerImageView extends BaseImageView {
    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipCorners(4, false);
    }
}
