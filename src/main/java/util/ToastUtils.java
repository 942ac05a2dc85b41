/*
 * Shows short toasts from a string, or from a string resource resolved through the context first.
 * The centred variant sets the toast's gravity to the screen centre, with no offset, before
 * showing it.
 */
package util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** Short toasts, plain or centred on the screen. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showCentered(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
