/*
 * A ViewPager with only the XML constructor. Paging and touch behaviour are exactly those of
 * ViewPager.
 */
package com.selveno.bdviews.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager under the app's tab bars.
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
