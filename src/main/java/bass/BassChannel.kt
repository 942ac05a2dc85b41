package bass

import android.util.Log
import com.un4seen.bass.BASS
import com.un4seen.bass.BASS_FX

// The cutter's calls on a BASS channel, with positions and lengths in milliseconds.
object BassChannel {
    fun initialize() {
        // Device -1 is the default output, at 44100 Hz, with no flags.
        BASS.BASS_Init(-1, 44100, 0)
    }

    fun logError(where: String) {
        Log.e("BassChannel", "$where: BASS error ${BASS.BASS_ErrorGetCode()}")
    }

    fun free(handle: Int) {
        BASS.BASS_StreamFree(handle)
    }

    fun play(handle: Int) {
        // false resumes from the current position instead of restarting.
        BASS.BASS_ChannelPlay(handle, false)
    }

    fun pause(handle: Int) {
        BASS.BASS_ChannelPause(handle)
    }

    fun seek(handle: Int, ms: Int) {
        // BASS seeks by bytes: 1500 ms becomes 1.5 s, then that channel's byte offset.
        BASS.BASS_ChannelSetPosition(handle, BASS.BASS_ChannelSeconds2Bytes(handle, ms / 1000.0), BASS.BASS_POS_BYTE)
    }

    fun isPlaying(handle: Int): Boolean = BASS.BASS_ChannelIsActive(handle) == BASS.BASS_ACTIVE_PLAYING

    fun getPosition(handle: Int): Int = toMs(handle, BASS.BASS_ChannelGetPosition(handle, BASS.BASS_POS_BYTE))

    fun getDuration(handle: Int): Int = toMs(handle, BASS.BASS_ChannelGetLength(handle, BASS.BASS_POS_BYTE))

    private fun toMs(handle: Int, bytes: Long): Int =
        if (bytes < 0) 0 else (BASS.BASS_ChannelBytes2Seconds(handle, bytes) * 1000).toInt()

    // Speed is the tempo change in percent, pitch the change in semitones.
    fun setSpeed(handle: Int, speed: Float) {
        BASS.BASS_ChannelSetAttribute(handle, BASS_FX.BASS_ATTRIB_TEMPO, speed)
    }

    fun setPitch(handle: Int, pitch: Float) {
        BASS.BASS_ChannelSetAttribute(handle, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitch)
    }

    // How much track time passes in one millisecond at this speed.
    fun speedFactor(speed: Float): Float = 1 + speed / 100
}
