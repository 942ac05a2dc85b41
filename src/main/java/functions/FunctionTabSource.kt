package functions

/** The video library's function tabs; load reports the one shown first. */
interface FunctionTabSource {
    fun load()

    /**
     * Receives the tab that load reports, as its index and title.
     */
    interface Listener {
        fun onFunctionSelected(index: Int, functionTitle: String)
    }
}
