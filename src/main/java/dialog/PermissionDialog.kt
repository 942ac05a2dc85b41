/*
 * Shows a three-button prompt about media access and passes each button press to the Listener that
 * was set. Each call to show builds a new dialog.
 */
package dialog

import android.app.AlertDialog
import android.content.Context
import res.R

/** Asks for the media permission: allow shows the system prompt, settings opens the app's settings. */
class PermissionDialog(private val context: Context) {
    /**
     * While no listener is set, every button just closes the dialog.
     */
    private var listener: Listener? = null

    interface Listener {
        fun onAllow()
        fun onDeny()
        fun onSettings()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        // The listener is read when a button is clicked, so a listener set after show is still
        // called.
        AlertDialog.Builder(context)
            .setMessage(R.string.permission_media_message)
            .setPositiveButton(R.string.permission_allow) { _, _ -> listener?.onAllow() }
            .setNegativeButton(R.string.permission_deny) { _, _ -> listener?.onDeny() }
            .setNeutralButton(R.string.permission_settings) { _, _ -> listener?.onSettings() }
            .show()
    }
}
