package x3

import android.app.AlertDialog
import android.content.Context
import app.R

/** Shows text copied from the web page and offers to import it as the song's lyrics. */
class LyricCopyDialog(context: Context) : AlertDialog(context) {

    private var lyricText: CharSequence = ""
    /**
     * Stays null until a listener is set; until then the import button only closes the dialog.
     */
    private var onImport: ((String) -> Unit)? = null

    init {
        setTitle(R.string.lyric_copy_title)
        setButton(BUTTON_POSITIVE, context.getString(R.string.lyric_import)) { _, _ ->
            onImport?.invoke(lyricText.toString())
        }
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel)) { _, _ -> }
    }

    fun setLyricText(text: CharSequence?) {
        // A null text becomes empty, so the import listener gets an empty string rather than null.
        lyricText = text ?: ""
        setMessage(lyricText)
    }

    fun setOnImportListener(listener: (String) -> Unit) {
        onImport = listener
    }
}
