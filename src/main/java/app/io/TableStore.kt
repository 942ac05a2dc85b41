package app.io

import android.content.Context

/** The table of lyrics by song id, kept in the preferences file "lyric_table". */
class TableStore private constructor() {

    fun save(context: Context, id: Long, text: String) {
        // The key is the song id as text; apply() writes to disk in the background and returns no
        // result.
        context.getSharedPreferences("lyric_table", Context.MODE_PRIVATE).edit()
            .putString(id.toString(), text).apply()
    }

    companion object {
        private val instance = TableStore()

        fun getInstance() = instance
    }
}
