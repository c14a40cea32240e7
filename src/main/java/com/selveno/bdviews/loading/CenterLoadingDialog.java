/*
 * A centred loading dialog built only through Builder, which stores the message and passes it to
 * the private constructor. setMessage can change the text while the dialog is showing.
 */
package com.selveno.bdviews.loading;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.selveno.bdviews.R;
import com.selveno.bdviews.dialog.BaseDialog;

/**
 * A spinner with a line of text in the middle of the screen while work is under way; it cannot be
 * dismissed by the user.
 */
public class CenterLoadingDialog extends BaseDialog {
    private final TextView messageView;

    private CenterLoadingDialog(Context context, String message) {
        super(context);
        setContentView(R.layout.asdk_dialog_loading);
        setupWindow(false, Gravity.CENTER);
        // Because it is not cancelable, the back key does not close it, and the caller must
        // dismiss it when the work ends.
        setCancelable(false);
        messageView = findViewById(R.id.loading_message);
        setMessage(message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Each build makes a new dialog. A message that was never set shows as empty text.
         */
        public CenterLoadingDialog build() {
            return new CenterLoadingDialog(context, message);
        }
    }
}
