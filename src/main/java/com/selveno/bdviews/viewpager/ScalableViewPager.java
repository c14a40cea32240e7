/*
 * Adds no behaviour to ViewPager and only offers the XML constructor, so it can be inflated from
 * layouts.
 */
package com.selveno.bdviews.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of a picture banner, whose pages may be zoomable pictures.
 */
public class ScalableViewPager extends ViewPager {
    public ScalableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
