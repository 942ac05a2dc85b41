/*
 * Holds the seven views of the video menu layout: the title and details header, the menu items and
 * the cancel entry.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import res.R

/** The views of layout video_menu (written by hand: the build has no view binding generator). */
class VideoMenuBinding private constructor(val root: View) {
    /**
     * A missing id throws at construction, because requireViewById does not return null.
     */
    val tvTitle: TextView = ViewCompat.requireViewById(root, R.id.tv_title)
    val tvDetails: TextView = ViewCompat.requireViewById(root, R.id.tv_details)
    val itemPrimary: TextView = ViewCompat.requireViewById(root, R.id.item_primary)
    val tvRename: TextView = ViewCompat.requireViewById(root, R.id.tv_rename)
    val itemDelete: TextView = ViewCompat.requireViewById(root, R.id.item_delete)
    val itemDetails: TextView = ViewCompat.requireViewById(root, R.id.item_details)
    val tvCancel: TextView = ViewCompat.requireViewById(root, R.id.tv_cancel)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            VideoMenuBinding(inflater.inflate(R.layout.video_menu, parent, attach))
    }
}
