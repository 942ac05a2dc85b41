/*
 * Loads an audio file into a BASS tempo stream, plays a selection between start and end either as
 * a loop or with that range skipped, and exports the cut. load resets state, then on IO coroutines
 * prepares the playback stream and, separately, reads a second decode stream into a waveform of
 * RMS levels. play requests audio focus and starts a 100 ms poll through updatePosition, which
 * enforces the loop or skip range and starts fade-outs. Every setting lives in a LiveData whose
 * getter supplies a default, and export hands those values to an ExportConfig.
 */
package app.cutter

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bass.BassChannel
import com.un4seen.bass.BASS
import com.un4seen.bass.BASS_FX
import effects.AudioEffects
import effects.TempoEffect
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * progressLive, doneLive and exportJob, used by export, are not declared here and come from
 * ExportViewModel.
 */
class CutterViewModel(application: Application) : ExportViewModel(application) {
    val loopLive = MutableLiveData<Boolean>()
    val startLive = MutableLiveData<Int>()
    val endLive = MutableLiveData<Int>()
    val positionLive = MutableLiveData<Int>()
    /**
     * Holds a state code and a changed flag, both built by setState.
     */
    val stateLive = MutableLiveData<Pair<Int, Boolean>>()
    val tempoLive = MutableLiveData<Float>()
    val speedLive = MutableLiveData<Float>()
    val pitchLive = MutableLiveData<Float>()
    val fadeInLive = MutableLiveData<Int>()
    val fadeOutLive = MutableLiveData<Int>()
    /**
     * Holds the fraction of the file read so far and one level from 0 to 100 per chunk read.
     */
    val waveformLive = MutableLiveData<Pair<Float, ArrayList<Int>>>()
    var duration = 0
        private set
    private var streamHandle = 0
    private var effects: AudioEffects? = null
    private var tempoEffect: TempoEffect? = null
    private val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * In skip mode, lets the jump over the range fire once per entry; it is re-armed when the
     * position returns to start or before it, or by restartAt.
     */
    private var seekArmed = true
    private var fadeArmed = true
    private var sourcePath: String? = null
    private var waveStream = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * pollTick only updates while the channel plays, so the 100 ms cycle ends by itself after a
     * pause.
     */
    private val positionPoller = Runnable { this.pollTick() }
    private val focusListener = AudioManager.OnAudioFocusChangeListener(this::onAudioFocusChange)

    /**
     * postValue lands later, but isLooping already defaults to true until it does.
     */
    init {
        BassChannel.initialize()
        loopLive.postValue(true)
        stateLive.postValue(Pair(-1, false))
    }

    private var loadJob: Job? = null

    /**
     * reset sets LiveData values directly, so load has to be called on the main thread; prepare
     * and loadWaveform then run concurrently.
     */
    fun load(path: String) {
        reset()
        sourcePath = path
        loadJob?.cancel()
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            launch { prepare(path) }
            launch { loadWaveform(path) }
        }
    }

    private suspend fun prepare(path: String) {
        setState(0)
        // The tempo stream wraps a decode stream, and BASS_FX_FREESOURCE makes freeing the tempo
        // stream free its source too.
        streamHandle = BASS_FX.BASS_FX_TempoCreate(BASS.BASS_StreamCreateFile(path, 0, 0, BASS.BASS_STREAM_DECODE or BASS.BASS_STREAM_PRESCAN), BASS_FX.BASS_FX_FREESOURCE or BASS.BASS_SAMPLE_LOOP)
        if (streamHandle == 0) {
            setState(6, true)
            BassChannel.logError("setDataSource")
        } else {
            // Clear the loop flag the tempo stream was created with
            BASS.BASS_ChannelFlags(streamHandle, 0, BASS.BASS_SAMPLE_LOOP)
            // When the channel reaches its end this sync fires, and onEnd restarts from start in
            // loop mode or from 0 otherwise.
            BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_END, 0, { _, _, _, _ -> onEnd() }, 0)
            effects = AudioEffects(streamHandle)
            tempoEffect = TempoEffect(streamHandle)
            // These apply the current LiveData values, which after reset are the defaults 1, 0 and
            // 0.
            tempoEffect!!.setTempo(tempo)
            BassChannel.setSpeed(streamHandle, speed)
            BassChannel.setPitch(streamHandle, pitch)
            duration = BassChannel.getDuration(streamHandle)
            // For example, a 30000 ms file gives 1000, and a 500 ms file gives 0.
            pollInterval = if (duration > 60000) {
                5000
            } else if (duration > 10000) {
                1000
            } else if (duration > 1000) {
                300
            } else {
                0
            }
            // LiveData values must be set on the main thread. The default selection is 20% to 80%,
            // so a 10000 ms file gets start 2000 and end 8000.
            withContext(Dispatchers.Main) {
                setStart((duration * 0.2f).toInt())
                setEnd((duration * 0.8f).toInt())
                positionLive.value = 0
            }
            setState(1, true)
        }
    }

    private suspend fun loadWaveform(path: String) {
        BassChannel.free(waveStream)
        // Each load reads its own stream, and a load cancelled by the next one stops at its next read.
        val stream = BASS.BASS_StreamCreateFile(path, 0, 0, BASS.BASS_STREAM_DECODE or BASS.BASS_STREAM_PRESCAN)
        waveStream = stream
        val len = BASS.BASS_ChannelGetLength(stream, BASS.BASS_POS_BYTE)
        if (len == 0L) {
            return
        }
        val list = ArrayList<Int>()
        // Sizing the buffer as a two-hundredth of the byte length gives about 200 reads; for
        // example, 2,000,000 bytes gives 10,000-byte chunks and one level per chunk.
        val buffer = ByteBuffer.allocate((len / 200).toInt())
        while (currentCoroutineContext().isActive && BASS.BASS_ChannelGetData(stream, buffer, buffer.limit()) != -1) {
            val levels = floatArrayOf(0f, 0f)
            // Takes the RMS level over a 0.01 s window, but only the first (left) value is kept,
            // clamped to 0..1 and scaled to 0..100.
            BASS.BASS_ChannelGetLevelEx(stream, levels, 0.01f, BASS.BASS_LEVEL_STEREO or BASS.BASS_LEVEL_RMS)
            levels[0] = min(max(levels[0], 0f), 1f)
            list.add((levels[0] * 100).toInt())
            // The fraction of the file read so far is posted together with a copy of the list so
            // far (the main thread draws it while this one adds), so the waveform is drawn progressively.
            val pos = BASS.BASS_ChannelGetPosition(stream, BASS.BASS_POS_BYTE) * 1f / len
            waveformLive.postValue(Pair(pos, ArrayList(list)))
        }
        BASS.BASS_StreamFree(stream)
        // A newer load may already have replaced waveStream, so it is cleared only while it still
        // holds this stream.
        if (waveStream == stream) waveStream = 0
    }

    var pollInterval = 0
        private set

    /**
     * Only loss and transient loss pause playback; other focus changes are ignored.
     */
    private fun onAudioFocusChange(focusChange: Int) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause()
        }
    }

    private fun reset() {
        BassChannel.free(streamHandle)
        setState(-1)
        tempoLive.value = 1f
        speedLive.value = 0f
        pitchLive.value = 0f
        fadeInLive.value = 0
        fadeOutLive.value = 0
        duration = 0
        setStart(0)
        setEnd(0)
    }

    // States: -1 idle, 0 preparing, 1 prepared, 2 playing, 3 paused, 5 completed, 6 error.
    // The flag marks a switch into or out of playing, or a forced update.
    private fun setState(state: Int, force: Boolean = false) {
        // The flag is set only when playing is entered or left: going from 2 to 3 gives true, and
        // going from 1 to 3 gives false unless force is set.
        val changed = (stateLive.value?.first == 2) != (state == 2) || force
        Log.d("CutterViewModel", "setCurrentState: $state $changed")
        stateLive.postValue(Pair(state, changed))
    }

    private fun onEnd() {
        setState(5)
        if (isLooping) {
            seekTo(this.start)
        } else {
            seekTo(0)
        }
    }

    private fun updatePosition() {
        if (streamHandle == 0) {
            return
        }

        val pos = this.position
        positionLive.postValue(pos)

        // The fade-out window is scaled by this factor, so it follows the playback speed.
        val speedFactor = BassChannel.speedFactor(speed)

        if (isLooping) {
            // Reaching end pauses and seeks to start; seekTo calls back into updatePosition, where
            // the position is now start, so the check does not repeat.
            if (pos >= end) {
                pause()
                seekTo(start)
            }

            // The fade-out starts once the position enters the window of fadeOut times the
            // speed factor before end. The value setFadeOut passes to setFadeOutLength sets
            // that window, so the fade is timed to finish at end rather than after it. fadeArmed
            // makes it fire once per pass through the window.
            if (pos >= (end - fadeOut * speedFactor) && pos < end) {
                if (fadeArmed) {
                    fadeArmed = false
                    effects?.fadeOut()
                }
            } else {
                fadeArmed = true
            }
        } else {
            // Skip mode: entering the range, for example at 2100 with a 2000..8000 range, jumps to
            // 8000. When end equals duration nothing follows the range, so playback pauses and
            // returns to 0 unless start is already 0.
            if (pos > start && pos < end) {
                if (seekArmed) {
                    seekArmed = false
                    if (end == duration) {
                        pause()
                        if (start != 0) {
                            seekTo(0)
                        }
                    } else {
                        seekTo(end)
                    }
                }
            } else if (pos <= start) {
                seekArmed = true
            }

            // In skip mode, the fade-out is timed against the end of the file instead of end.
            if (pos >= (duration - fadeOut * speedFactor) && pos < duration) {
                if (fadeArmed) {
                    fadeArmed = false
                    effects?.fadeOut()
                }
            } else {
                fadeArmed = true
            }
        }

        // Removing first keeps at most one poll pending, even when seekTo and play call in
        // between.
        handler.removeCallbacks(positionPoller)
        handler.postDelayed(positionPoller, 100)
    }

    private fun pollTick() {
        if (isPlaying) {
            updatePosition()
        }
    }

    private fun abandonFocus() {
        audioManager.abandonAudioFocus(focusListener)
    }

    fun pause() {
        BassChannel.pause(streamHandle)
        setState(3)
    }

    fun play() {
        requestAudioFocus()
        BassChannel.play(streamHandle)
        setState(2)
        updatePosition()
    }

    /**
     * Chooses the resume point. With a 2000..8000 range, in loop mode 9000 becomes 2000, and in
     * skip mode 5000 becomes 0.
     */
    fun togglePlayPause() {
        // While the channel plays, this pauses it.
        if (isPlaying) {
            pause()
            return
        }
        var position = this.position
        position = if (isLooping) {
            if (position < start || position >= end) {
                start
            } else {
                position
            }
        } else {
            if (position >= start && position < end) {
                0
            } else {
                position
            }
        }
        restartAt(position)
    }

    fun requestAudioFocus() {
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    fun export(targetPath: String, codec: String) {
        val config = ExportConfig.Builder()
            .sourcePath(sourcePath)
            .targetPath(targetPath)
            .loop(isLooping)
            .range(duration, start, end)
            .effects(tempo, speed, pitch)
            .fades(fadeIn, fadeOut)
            .codec(codec)
            .build()
        // The exported length is the selection in loop mode and the rest of the file otherwise;
        // with 10000, 2000 and 8000 that gives 6000 and 4000.
        val length = if (isLooping) end - start else duration - end + start
        exportJob?.cancel()
        exportJob = viewModelScope.launch {
            progressLive.value = 0
            doneLive.value = false
            config.export(object : ExportListener {
                override fun onComplete() {
                    // Tell the media library of the new file, as a media scan would, so that it lists the cut.
                    getApplication<Application>().contentResolver.run {
                        // Deleting any row for the path first keeps repeated exports to one path
                        // from leaving duplicate rows.
                        delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data = ?", arrayOf(targetPath))
                        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                            put(MediaStore.Audio.Media.DATA, targetPath)
                            put(MediaStore.Audio.Media.TITLE, File(targetPath).nameWithoutExtension)
                            put(MediaStore.Audio.Media.DURATION, length)
                            put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav")
                        })
                    }
                    doneLive.value = true
                }

                override fun onProgress(progress: Int) {
                    progressLive.value = progress
                }
            })
        }
    }

    /**
     * Unlike restartAt, this neither re-arms the triggers nor cancels a fade.
     */
    fun seekTo(position: Int) {
        BassChannel.seek(streamHandle, position)
        updatePosition()
    }

    /**
     * Pausing first stops the old position from being heard. The fade-in runs only when playback
     * starts at start in loop mode, or at 0 when start is 0.
     */
    fun restartAt(position: Int) {
        if (isPlaying) {
            pause()
        }
        effects?.cancelFade()
        BassChannel.seek(streamHandle, position)
        if (isLooping) {
            if (position == start) {
                effects?.fadeIn()
            }
        } else if (start == 0 && position == 0) {
            effects?.fadeIn()
        }
        // Re-arming lets the fade-out and the skip jump fire again on the next pass.
        fadeArmed = true
        seekArmed = true
        play()
    }

    fun setEnd(value: Int) {
        endLive.value = value
    }

    /**
     * Removing the pending polls stops pollTick from touching the freed stream.
     */
    override fun onCleared() {
        super.onCleared()
        loadJob?.cancel()
        BassChannel.free(streamHandle)
        BassChannel.free(waveStream)
        abandonFocus()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * For example, 12000 becomes 10000, and the clamped value is what is stored.
     */
    fun setFadeIn(ms: Int) {
        val clamped = min(max(ms, 0), 10000)
        effects?.setFadeInLength(clamped)
        fadeInLive.value = clamped
    }

    fun setFadeOut(ms: Int) {
        val clamped = min(max(ms, 0), 10000)
        effects?.setFadeOutLength(clamped)
        fadeOutLive.value = clamped
    }

    /**
     * Tempo is kept between 0 and 5.
     */
    fun setTempo(value: Float) {
        val clamped = min(max(value, 0f), 5f)
        tempoEffect?.setTempo(clamped)
        tempoLive.value = clamped
    }

    fun setPitch(value: Float) {
        val clamped = min(max(value, -10f), 10f)
        BassChannel.setPitch(streamHandle, clamped)
        pitchLive.value = clamped
    }

    fun setStart(value: Int) {
        startLive.value = value
    }

    /**
     * Speed is kept between -50 and 100 and passes through BassChannel.speedFactor in
     * updatePosition.
     */
    fun setSpeed(speed: Float) {
        val clamped = min(max(speed, -50f), 100f)
        BassChannel.setSpeed(streamHandle, clamped)
        speedLive.value = clamped
    }

    /**
     * Pauses only on a real change, because start..end flips from the part that is played to the
     * part that is skipped.
     */
    fun setLoop(value: Boolean) {
        if (loopLive.value != value) {
            pause()
            loopLive.value = value
        }
    }

    /**
     * The defaults match what reset sets, so the getters return them before the first post lands.
     */
    val isPlaying: Boolean
        get() = BassChannel.isPlaying(streamHandle)
    val isLooping: Boolean
        get() = loopLive.value ?: true
    val position: Int
        get() = BassChannel.getPosition(streamHandle)
    val tempo: Float
        get() = tempoLive.value ?: 1f
    val speed: Float
        get() = speedLive.value ?: 0f
    val pitch: Float
        get() = pitchLive.value ?: 0f
    val start: Int
        get() = startLive.value ?: 0
    val end: Int
        get() = endLive.value ?: 0
    val fadeIn: Int
        get() = fadeInLive.value ?: 0
    val fadeOut: Int
        get() = fadeOutLive.value ?: 0

    /**
     * Matches the export length: a 10000 ms file with range 2000..8000 gives 6000 when looping and
     * 4000 otherwise.
     */
    val remaining: Int
        get() = if (isLooping) end - start else duration - (end - start)
}
