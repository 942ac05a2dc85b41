/*
 * Inflates playlist_item and finds its thumbnail, title, duration and action views once, when the
 * binding is built.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import app.R

/** The views of layout playlist_item (written by hand: the build has no view binding generator). */
class PlaylistItemBinding private constructor(val root: View) {
    /**
     * requireViewById throws when an id is missing from the layout, so a renamed view fails at
     * inflate time rather than at first use.
     */
    val ivThumb: ImageView = ViewCompat.requireViewById(root, R.id.iv_thumb)
    val tvTitle: TextView = ViewCompat.requireViewById(root, R.id.tv_title)
    val tvDuration: TextView = ViewCompat.requireViewById(root, R.id.tv_duration)
    val btnAction: TextView = ViewCompat.requireViewById(root, R.id.btn_action)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PlaylistItemBinding(inflater.inflate(R.layout.playlist_item, parent, attach))
    }
}
