/*
 * Holds process-wide player state in one lazily created instance bound to the application context,
 * and stores each video's last playback time in a preferences DataStore. play copies a playlist's
 * list and index, then resume marks playback as running only when that index points at a real
 * video. Playback times are written under keys made of a shared prefix plus the video id, and read
 * back by filtering on that prefix.
 */
package com.fenvaro.video.videoplayercore.player

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.Video
import playlist.Playlist

/**
 * The delegate gives every Context the same DataStore for this file name, so writes and reads here
 * share one store.
 */
val Context.dataStore by preferencesDataStore(name = "video_player_core_config")

/** The video player's state: its playlist, play position and modes, and the last-played times. */
class PlayerHelper private constructor(private val context: Context) {
    var videoList: List<Video> = emptyList()
    var playPosition = 0
    private var windows = false
    private var audioPlay = false
    var playing = false

    fun isWindows() = windows

    fun isAudioPlay() = audioPlay

    fun isAudioPlay(audioPlay: Boolean) {
        this.audioPlay = audioPlay
    }

    // getOrNull yields null for an empty list or any out-of-range position, such as -1 or a
    // position equal to the list size.
    fun getVideo(): Video? = videoList.getOrNull(playPosition)

    fun isPlaying() = playing

    fun resume() {
        // For example, index 3 on a three-video list leaves playing false instead of throwing.
        playing = getVideo() != null
    }

    fun play(playlist: Playlist) {
        videoList = playlist.list
        playPosition = playlist.index
        resume()
    }

    // runBlocking holds the calling thread until the edit has been written.
    fun updateLastPlaybackTime(video: Video, time: Long) = runBlocking {
        // Video id 42 is stored under the key "last_play_42".
        context.dataStore.edit { it[longPreferencesKey(LAST_PLAY + video.id)] = time }
    }

    /** Video id to its last playback time. */
    suspend fun lastPlaybackTimes(): Map<Long, Long> = context.dataStore.data.first().asMap()
        .filterKeys { it.name.startsWith(LAST_PLAY) }
        .entries.associate { it.key.name.removePrefix(LAST_PLAY).toLong() to it.value as Long }

    companion object {
        /**
         * This prefix is shared by updateLastPlaybackTime and lastPlaybackTimes, so changing it
         * orphans any stored times.
         */
        private const val LAST_PLAY = "last_play_"
        @Volatile private var instance: PlayerHelper? = null

        @JvmStatic
        fun getInstance(context: Context): PlayerHelper =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing threads from each
                // building an instance, and applicationContext keeps the singleton from holding
                // onto an Activity.
                instance ?: PlayerHelper(context.applicationContext).also { instance = it }
            }
    }
}
