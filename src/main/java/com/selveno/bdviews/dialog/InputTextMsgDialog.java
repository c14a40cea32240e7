/*
 * Bottom-anchored input box. The send click passes the current text to onTextSend, empties the box
 * and dismisses. The dismiss listener then reports the text that remains to dismiss(msg).
 */
package com.selveno.bdviews.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;

import com.selveno.bdviews.R;

/**
 * A text box with a send button at the bottom of the screen. Send hands the text to the listener
 * and closes the box; closing it any way reports the text left in it.
 */
public class InputTextMsgDialog extends BaseDialog {
    private final EditText input;
    private TextSendListener listener;

    public interface TextSendListener {
        void onTextSend(String msg);

        void dismiss(String msg);
    }

    public InputTextMsgDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.asdk_dialog_input_text);
        setupWindow(true, Gravity.BOTTOM);
        // Asks for the soft keyboard to be shown when the window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        input = findViewById(R.id.input_text);
        findViewById(R.id.input_send).setOnClickListener(v -> {
            String msg = input.getText().toString();
            if (listener != null) {
                listener.onTextSend(msg);
            }
            // Clearing before dismiss means a send is followed by dismiss with empty text rather
            // than the message just sent.
            input.setText("");
            dismiss();
        });
        // A Dialog keeps only one dismiss listener, so a caller setting its own would replace this
        // report.
        setOnDismissListener(d -> {
            if (listener != null) {
                listener.dismiss(input.getText().toString());
            }
        });
    }

    public void setOnTextSendListener(TextSendListener listener) {
        this.listener = listener;
    }
}
