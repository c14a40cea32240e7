/*
 * Adds nothing to BaseImageView and sets no outline, so it draws its picture unclipped.
 */
package com.selveno.bdviews.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image view of article covers; the loader rounds their corners.
 */
public class NiceImageView extends BaseImageView {
    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
