/*
 * Both constructors end in the two-argument one, which inflates the layout into this LinearLayout.
 * Because inflate is given a non-null root, the layout's views are attached as its children.
 */
package com.renmeno.bdwenlv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renmeno.bdwenlv.R;

/**
 * The empty state of a comment list: the text "暂无评论", shown while there are no comments.
 */
public class NoCommentView extends LinearLayout {
    public NoCommentView(Context context) {
        this(context, null);
    }

    public NoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wl_view_no_comment, this);
    }
}
