package playlist

import model.Video

/** The videos handed to the player, and the one to start with. */
class Playlist(val list: List<Video>, val index: Int) {

    class PlaylistBuilder {
        private var list: List<Video> = emptyList()
        /**
         * An unset builder gives an empty list that starts at index 0.
         */
        private var index = 0

        fun setList(list: List<Video>) = apply { this.list = list }

        fun setIndex(index: Int) = apply { this.index = index }

        fun build() = Playlist(list, index)
    }
}
