/*
 * Holds the four views of the progress dialog layout. Each is looked up once, when the binding is
 * built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import res.R

/** The views of layout progress_dialog (written by hand: the build has no view binding generator). */
class ProgressDialogBinding private constructor(val root: View) {
    /**
     * The binding fails at construction if any of these ids is missing from the inflated tree.
     */
    val titleText: TextView = ViewCompat.requireViewById(root, R.id.title_text)
    val percentText: TextView = ViewCompat.requireViewById(root, R.id.percent_text)
    val progressBar: ProgressBar = ViewCompat.requireViewById(root, R.id.progress_bar)
    val cancelButton: Button = ViewCompat.requireViewById(root, R.id.cancel_button)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ProgressDialogBinding(inflater.inflate(R.layout.progress_dialog, parent, attach))
    }
}
