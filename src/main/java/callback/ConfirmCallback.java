package callback;

import android.content.DialogInterface;

/** The answer of a confirm dialog. */
public interface ConfirmCallback {
    /**
     * Each call passes the dialog that was answered.
     */
    void onConfirm(DialogInterface dialog);

    void onCancel(DialogInterface dialog);
}
