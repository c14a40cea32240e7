/*
 * Offers only the Context constructor, unlike PhotoView, which also takes an AttributeSet so
 * layouts can inflate it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stand-in for PhotoView 2.x (not served by Maven Central): shows the picture like an ImageView; it
 * does not zoom.
 */
public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }
}
