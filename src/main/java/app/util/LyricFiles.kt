package app.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import java.io.File

/** A song's lyric file (files/lyric/ID.lrc), its writing, and the toasts about it. */
object LyricFiles {

    fun lyricFile(context: Context, id: Long): File = File(File(context.filesDir, "lyric"), "$id.lrc")

    fun save(context: Context, id: Long, text: String) {
        val file = lyricFile(context, id)
        // Creates files/lyric on the first save, because writeText fails when the folder is
        // missing.
        file.parentFile?.mkdirs()
        // Replaces any earlier lyric of this id, written as UTF-8.
        file.writeText(text)
    }

    fun showToast(context: Context, @StringRes message: Int) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
