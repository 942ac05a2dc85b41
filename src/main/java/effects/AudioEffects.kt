package effects

import com.un4seen.bass.BASS

// Volume fades on a channel: in from silence, out to silence, each over its own length in ms.
class AudioEffects(private val handle: Int) {
    private var fadeInLength = 0
    private var fadeOutLength = 0

    fun setFadeInLength(ms: Int) {
        fadeInLength = ms
    }

    fun setFadeOutLength(ms: Int) {
        fadeOutLength = ms
    }

    /**
     * The volume drops to silence first, so every fade-in starts from 0, whatever it was before.
     */
    fun fadeIn() {
        BASS.BASS_ChannelSetAttribute(handle, BASS.BASS_ATTRIB_VOL, 0f)
        BASS.BASS_ChannelSlideAttribute(handle, BASS.BASS_ATTRIB_VOL, 1f, fadeInLength)
    }

    fun fadeOut() {
        BASS.BASS_ChannelSlideAttribute(handle, BASS.BASS_ATTRIB_VOL, 0f, fadeOutLength)
    }

    fun cancelFade() {
        // Volume 1 is full volume.
        BASS.BASS_ChannelSetAttribute(handle, BASS.BASS_ATTRIB_VOL, 1f)
    }
}
