// Stand-in for the host app's ad service of the video library (no ad SDK here): it shows no ad,
// leaves the banner slot empty, runs the after-ad action at once and hands a playlist to the player,
// which plays it in the background through the player core's AudioPlayService.
package library

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import com.fenvaro.video.videoplayercore.player.PlayerHelper
import com.fenvaro.video.videoplayercore.service.AudioPlayService
import model.Video
import playlist.Playlist

open class AdManager {
    open fun load(activity: Activity, container: ViewGroup) {}

    open fun show(context: Context, video: Video) {}

    open fun show(activity: Activity, action: () -> Unit) = action()

    open fun play(context: Context, playlist: Playlist) {
        PlayerHelper.getInstance(context).play(playlist)
        context.startService(Intent(context, AudioPlayService::class.java))
    }

    open fun destroy(application: Application) {}
}
