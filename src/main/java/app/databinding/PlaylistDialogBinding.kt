/*
 * Inflates playlist_dialog and finds its close view, video count text and playlist list once, when
 * the binding is built.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.R

/** The views of layout playlist_dialog (written by hand: the build has no view binding generator). */
class PlaylistDialogBinding private constructor(val root: LinearLayout) {
    val viewClose: View = ViewCompat.requireViewById(root, R.id.view_close)
    val tvVideoCount: TextView = ViewCompat.requireViewById(root, R.id.tv_video_count)
    val rvPlaylist: RecyclerView = ViewCompat.requireViewById(root, R.id.rv_playlist)

    companion object {
        // The root must be a LinearLayout or the cast throws; with attach true, inflate returns
        // the parent instead, so the cast and lookups act on it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PlaylistDialogBinding(inflater.inflate(R.layout.playlist_dialog, parent, attach) as LinearLayout)
    }
}
