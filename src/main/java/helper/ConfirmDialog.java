/*
 * Shows an OK/Cancel dialog in the given colours and passes the chosen button, with the dialog, to
 * the callback.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import callback.ConfirmCallback;

/** A yes/no dialog in the given text, background and button colours. */
public class ConfirmDialog {
    public static void show(Activity activity, String message, long[] ids, int buttonColor, int backgroundColor, int textColor, ConfirmCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> callback.onConfirm(dialogInterface))
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> callback.onCancel(dialogInterface))
                .show();
        // Colours are set after show(), because the dialog's window, buttons and message view
        // exist only once it has been shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        TextView text = dialog.findViewById(android.R.id.message);
        // The message view is looked up by the platform id and checked for null, so a layout
        // without it keeps its colour.
        if (text != null) text.setTextColor(textColor);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonColor);
    }
}
