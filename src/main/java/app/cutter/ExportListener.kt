package app.cutter

interface ExportListener {
    /**
     * Called once, after the whole file has been written and closed.
     */
    fun onComplete()

    // Percent written, 0 to 100; -1 reports a failure, after which onComplete is not called.
    fun onProgress(progress: Int)
}
