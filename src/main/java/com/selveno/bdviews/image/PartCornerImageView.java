/*
 * Rounds only the top corners by 4dp. The outline extends below the view, so the bottom corners
 * stay square.
 */
package com.selveno.bdviews.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image view with its top corners rounded (card covers).
 */
public class PartCornerImageView extends BaseImageView {
    public PartCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipCorners(4, true);
    }
}
