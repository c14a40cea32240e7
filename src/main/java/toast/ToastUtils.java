/*
 * Shows short toasts through a context that init stores once. init must run before show, because
 * show uses that stored context.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts from anywhere; init stores the application context they are shown with.
 */
public final class ToastUtils {
    private static Context context;

    private ToastUtils() {
    }

    public static void init(Context ctx) {
        // Keeps the application context instead of the given one, so a stored activity is not held
        // past its life.
        context = ctx.getApplicationContext();
    }

    public static void show(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
