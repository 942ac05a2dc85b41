package z3

import android.content.Context
import app.util.LyricFiles
import r3.ToastType
import java.io.IOException

/** Writes imported lyrics into the song's lyric file and tells the user how it went. */
object LyricToaster {

    /** False when the lyric file cannot be written. */
    fun importLyric(context: Context, id: Long, lyric: String): Boolean = try {
        LyricFiles.save(context, id, lyric)
        true
    } catch (e: IOException) {
        false
    }

    fun show(context: Context, type: ToastType) {
        LyricFiles.showToast(context, type.message)
    }
}
