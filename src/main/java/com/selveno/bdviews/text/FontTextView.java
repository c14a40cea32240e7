/*
 * Plain AppCompatTextView with the one-argument constructor chained to the attribute-taking one.
 * It sets no font or size itself, so XML attributes and callers decide them.
 */
package com.selveno.bdviews.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view of titles and labels; its size is set by the lists that use it.
 */
public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
