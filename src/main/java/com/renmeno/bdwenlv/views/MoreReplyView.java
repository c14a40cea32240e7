/*
 * Row view that inflates a fixed "more replies" comment layout into itself and has no other state
 * or behavior.
 */
package com.renmeno.bdwenlv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.renmeno.bdwenlv.R;

public class MoreReplyView extends LinearLayout {
    // 构造函数。使用 inflateLayout 方法来初始化视图。
    public MoreReplyView(Context context) {
        this(context, null);
    }

    public MoreReplyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreReplyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor chains here, so the layout is inflated once per instance.
     */
    public MoreReplyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context); // 加载布局。
    }

    /**
     * 加载视图布局的方法。
     * 该方法将 wl_item_comment_more 布局文件加载到当前的 MoreReplyView 中。
     * @param context 上下文，用于加载布局。
     */
    public final void inflateLayout(Context context) {
        // Because this view is passed as the root, the inflated children are attached directly to
        // this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.wl_item_comment_more, this);
    }
}
