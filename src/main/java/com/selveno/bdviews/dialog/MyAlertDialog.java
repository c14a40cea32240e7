/*
 * Builds a centred, wrap-content alert from an AlertBuilder. The builder only stores values, and
 * create passes it to the private constructor, which copies them into the views once. Buttons
 * whose text is null are hidden. The others run their listener, which may be null, and then
 * dismiss. The message can still be changed afterwards through setMessage.
 */
package com.selveno.bdviews.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.selveno.bdviews.R;

/**
 * A question with up to two answers: a title, a message, and the buttons that were given. Any button
 * closes the dialog after its listener has run.
 */
public class MyAlertDialog extends BaseDialog {
    private final TextView messageView;

    private MyAlertDialog(Context context, AlertBuilder builder) {
        super(context);
        setContentView(R.layout.asdk_dialog_alert);
        setupWindow(false, Gravity.CENTER);
        // With the builder's default of true, the back key can close the dialog without any button
        // listener running.
        setCancelable(builder.cancelable);
        ((TextView) findViewById(R.id.alert_title)).setText(builder.title);
        messageView = findViewById(R.id.alert_message);
        messageView.setText(builder.message);
        bindButton(R.id.alert_positive, builder.positiveText, builder.positiveListener);
        bindButton(R.id.alert_negative, builder.negativeText, builder.negativeListener);
    }

    private void bindButton(int id, String text, View.OnClickListener listener) {
        TextView button = findViewById(id);
        // A null text hides the button and ignores its listener, so a button appears only when its
        // setter was given text.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // Dismiss always follows, even when the listener is null, so every visible button
            // closes the dialog.
            dismiss();
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Collects the alert's settings. Each call to create makes a new dialog from the values held
     * at that moment.
     */
    public static class AlertBuilder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private boolean cancelable = true;

        public AlertBuilder(Context context) {
            this.context = context;
        }

        public AlertBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertBuilder setPositiveButton(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertBuilder setNegativeButton(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MyAlertDialog create() {
            return new MyAlertDialog(context, this);
        }
    }
}
