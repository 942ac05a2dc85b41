/*
 * Holds the views of the video action sheet: the card with artwork and name, the quick actions row
 * and the list of actions. Each view is looked up once, when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import res.R

/** The views of layout video_action (written by hand: the build has no view binding generator). */
class VideoActionBinding private constructor(val root: View) {
    /**
     * Every lookup uses requireViewById, so a layout that lacks any of these thirteen ids throws
     * here, not when the view is first used.
     */
    val cardImage: ImageView = ViewCompat.requireViewById(root, R.id.card_image)
    val tvName: TextView = ViewCompat.requireViewById(root, R.id.tv_name)
    val tvEdit: TextView = ViewCompat.requireViewById(root, R.id.tv_edit)
    val tvCast: TextView = ViewCompat.requireViewById(root, R.id.tv_cast)
    val tvShare: TextView = ViewCompat.requireViewById(root, R.id.tv_share)
    val tvRename: TextView = ViewCompat.requireViewById(root, R.id.tv_rename)
    val actionPlay: TextView = ViewCompat.requireViewById(root, R.id.action_play)
    val actionFavourite: TextView = ViewCompat.requireViewById(root, R.id.action_favourite)
    val actionDownload: TextView = ViewCompat.requireViewById(root, R.id.action_download)
    val actionCopyLink: TextView = ViewCompat.requireViewById(root, R.id.action_copy_link)
    val actionAddToPlaylist: TextView = ViewCompat.requireViewById(root, R.id.action_add_to_playlist)
    val actionDelete: TextView = ViewCompat.requireViewById(root, R.id.action_delete)
    val actionInfo: TextView = ViewCompat.requireViewById(root, R.id.action_info)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            VideoActionBinding(inflater.inflate(R.layout.video_action, parent, attach))
    }
}
