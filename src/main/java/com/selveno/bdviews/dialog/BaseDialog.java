/*
 * Base of the app's dialogs: both constructors drop the title bar, and subclasses then set their
 * content and call setupWindow to place and size the window and clear its background.
 */
package com.selveno.bdviews.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog without a title bar; setupWindow places it on the screen.
 */
public class BaseDialog extends android.app.Dialog {
    public BaseDialog(Context context) {
        super(context);
        // A window feature has to be requested before any content is added, so it is done here,
        // ahead of the subclasses' setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Puts the dialog at gravity (e.g. Gravity.BOTTOM), as wide as the screen when fullWidth, on a
     * transparent window so the layout's own background and corners show.
     */
    public void setupWindow(boolean fullWidth, int gravity) {
        Window window = getWindow();
        window.setGravity(gravity);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
