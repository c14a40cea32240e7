/*
 * A SmartRefreshLayout whose static initializer installs a default footer creator, which builds a
 * centred text view wrapped as a refresh footer. The setter is static on the library class, so it
 * reaches any SmartRefreshLayout built after this class loads.
 */
package com.selveno.bdviews.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;

/**
 * The pull-to-refresh / load-more container of the app's lists.
 */
public class CustomSmartRefreshLayout extends SmartRefreshLayout {
    static {
        // A load started by pulling up ends (finishLoadMore) only when the layout has a footer, so the
        // lists get a plain one.
        setDefaultRefreshFooterCreator((context, layout) -> {
            // The creator runs for each layout that needs a default footer, so every layout gets
            // its own TextView.
            TextView footer = new TextView(context);
            footer.setGravity(Gravity.CENTER);
            footer.setText("加载中…");
            return new RefreshFooterWrapper(footer);
        });
    }

    public CustomSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
