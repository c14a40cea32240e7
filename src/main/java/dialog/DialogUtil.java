/*
 * Callers set the title and message, call show, and later call dismiss. show builds a new
 * MyAlertDialog from the title and message set at that moment, and a static field keeps one
 * instance for the last context asked for.
 */
package dialog;

import android.content.Context;

import com.selveno.bdviews.dialog.MyAlertDialog;

/**
 * The note that explains a permission while the system asks for it. getInstance gives the same note for the
 * same screen until it is dismissed, so the permission's answer can close the note that was shown.
 */
public class DialogUtil {
    private static DialogUtil current;

    private final Context context;
    private String title;
    private String message;
    private MyAlertDialog dialog;

    private DialogUtil(Context context) {
        this.context = context;
    }

    public static DialogUtil getInstance(Context context) {
        // Compared by identity: any other context, even another instance of the same screen, gets
        // a fresh note with no title or message.
        if (current == null || current.context != context) {
            current = new DialogUtil(context);
        }
        return current;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show() {
        dialog = new MyAlertDialog.AlertBuilder(context).setTitle(title).setMessage(message).create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clearing current makes the next getInstance call start over, even for the same context.
        current = null;
    }
}
