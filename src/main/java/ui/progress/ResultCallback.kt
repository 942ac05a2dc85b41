package ui.progress

/** Gets android.R.string.ok when the dialog's work finished well, android.R.string.cancel when it was cancelled. */
interface ResultCallback {
    /**
     * The result is a string resource id used as a code, not a count or index.
     */
    fun onResult(result: Int)
}
