package library

/** The video library module's entry: the host app's configuration, a plain one until the host sets its own. */
object VideoLibrary {
    private val config: VideoLibraryConfig? = VideoLibraryConfig()

    fun config(): VideoLibraryConfig? = config
}

/** What a host app hands the video library; the default shows ads through the stand-in AdManager. */
open class VideoLibraryConfig {
    /**
     * Open, so a host's subclass can return its own manager or null.
     */
    open fun adManager(): AdManager? = AdManager()
}
