/*
 * Passes the context and videos straight to VideoShareKt.shareVideos and returns its result.
 */
package util

import android.content.Context
import app.util2.VideoShareKt
import model.Video

object ShareUtil {
    fun share(context: Context, list: List<Video>) = VideoShareKt.shareVideos(context, list)
}
