package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The note that explains a permission while the system asks for it. getInstance gives the same note for the
 * same screen until it is dismissed, so the permission's answer can close the note that was shown.
 */
public class DialogUtil {
    private static DialogUtil current;

    private final Context context;
    private final AlertDialog dialog;

    private DialogUtil(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
    }

    public static DialogUtil getInstance(Context context) {
        if (current == null || current.context != context) {
            current = new DialogUtil(context);
        }
        return current;
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setMessage(String message) {
        dialog.setMessage(message);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
        current = null;
    }
}
