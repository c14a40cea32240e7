/*
 * A vertical, centred, white panel built in code from a message line and a retry button. setText
 * replaces the message, and setClickListener routes button clicks to an OnRetryListener.
 */
package com.selveno.bdviews.function;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown where a page could not load: a message and a button that tries again.
 */
public class NetErrView extends LinearLayout {
    private final TextView messageView;
    private final Button retryButton;

    /** Called when the retry button is pressed. */
    public interface OnRetryListener {
        void onRetry();
    }

    public NetErrView(Context context) {
        this(context, null);
    }

    public NetErrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The vertical orientation and centre gravity stack the text above the button in the
        // middle of the panel.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        messageView = new TextView(context);
        messageView.setText("网络连接失败");
        retryButton = new Button(context);
        retryButton.setText("重新加载");
        addView(messageView);
        addView(retryButton);
    }

    public void setText(String message) {
        messageView.setText(message);
    }

    public void setClickListener(OnRetryListener listener) {
        // Each call replaces the previous listener. The listener must not be null, because the
        // click calls it without a check.
        retryButton.setOnClickListener(v -> listener.onRetry());
    }
}
