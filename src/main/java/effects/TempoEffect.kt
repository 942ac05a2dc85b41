package effects

import com.un4seen.bass.BASS
import com.un4seen.bass.BASS_FX

// The playback rate of a tempo channel, as a factor of its own sample rate (1 = as recorded).
class TempoEffect(private val handle: Int) {
    /**
     * Read once, at construction. Example: at 44100 Hz, tempo 1.5 sets 66150 Hz.
     */
    private val freq = BASS.BASS_CHANNELINFO().also { BASS.BASS_ChannelGetInfo(handle, it) }.freq

    fun setTempo(tempo: Float) {
        BASS.BASS_ChannelSetAttribute(handle, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, freq * tempo)
    }
}
