/*
 * Collects the settings of one export, then decodes the source through a BASS tempo stream and
 * writes the kept audio as a 16-bit PCM WAV file. Builder fills a single instance. export runs
 * write, which opens the stream on the IO dispatcher, applies tempo, speed and pitch, and writes
 * the header. It then writes each byte range with fade gains applied, reporting percent done.
 */
package app.cutter

import android.util.Log
import bass.BassChannel
import com.un4seen.bass.BASS
import com.un4seen.bass.BASS_FX
import effects.TempoEffect
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// One export of the cutter: the source, what to keep of it, the effects and fades, and the target file.
class ExportConfig private constructor() {
    private var sourcePath: String? = null
    private var targetPath = ""
    private var loop = true
    private var duration = 0
    private var start = 0
    private var end = 0
    private var tempo = 1f
    private var speed = 0f
    private var pitch = 0f
    private var fadeIn = 0
    private var fadeOut = 0
    private var codec = "wav"

    class Builder {
        /**
         * build returns this same object, so builder calls made after build still change the built
         * config.
         */
        private val config = ExportConfig()

        fun sourcePath(path: String?) = apply { config.sourcePath = path }

        fun targetPath(path: String) = apply { config.targetPath = path }

        fun loop(loop: Boolean) = apply { config.loop = loop }

        fun range(duration: Int, start: Int, end: Int) = apply {
            config.duration = duration
            config.start = start
            config.end = end
        }

        fun effects(tempo: Float, speed: Float, pitch: Float) = apply {
            config.tempo = tempo
            config.speed = speed
            config.pitch = pitch
        }

        fun fades(fadeIn: Int, fadeOut: Int) = apply {
            config.fadeIn = fadeIn
            config.fadeOut = fadeOut
        }

        // The one codec there is: 16-bit PCM WAV.
        fun codec(codec: String) = apply { config.codec = codec }

        fun build() = config
    }

    // Writes the range (loop mode) or the track without the range, through a tempo channel with the
    // effects, fading in at the start and out at the end. Runs the file work on the IO dispatcher and
    // calls the listener on the caller's.
    suspend fun export(listener: ExportListener) {
        // Only IOException is caught here; any other exception leaves export without calling
        // either listener method.
        val written = try {
            write(listener)
        } catch (e: IOException) {
            Log.e("ExportConfig", "export to $targetPath failed", e)
            false
        }
        if (written) listener.onComplete() else listener.onProgress(-1)
    }

    private suspend fun write(listener: ExportListener): Boolean {
        val handle = withContext(Dispatchers.IO) {
            // FREESOURCE makes freeing the tempo stream free the source too, so the one free in
            // finally covers both; handle is 0 when either call fails.
            val source = BASS.BASS_StreamCreateFile(sourcePath, 0, 0, BASS.BASS_STREAM_DECODE)
            BASS_FX.BASS_FX_TempoCreate(source, BASS.BASS_STREAM_DECODE or BASS_FX.BASS_FX_FREESOURCE)
        }
        if (handle == 0) {
            BassChannel.logError("export $codec")
            return false
        }
        try {
            TempoEffect(handle).setTempo(tempo)
            BassChannel.setSpeed(handle, speed)
            BassChannel.setPitch(handle, pitch)
            val info = BASS.BASS_CHANNELINFO().also { BASS.BASS_ChannelGetInfo(handle, it) }
            val bytes = { ms: Int -> BASS.BASS_ChannelSeconds2Bytes(handle, ms / 1000.0) }
            // Times are milliseconds, turned into byte offsets of the tempo stream. Loop mode
            // keeps start to end, otherwise the track minus that range: duration 10000, start
            // 2000, end 5000 give 0 to 2000 and 5000 to 10000.
            val parts = if (loop) listOf(bytes(start) to bytes(end)) else listOf(0L to bytes(start), bytes(end) to bytes(duration))
            // total sizes the header and is the base of progress and fade-out; when it is 0 no
            // loop body runs, so nothing divides by it.
            val total = parts.sumOf { it.second - it.first }
            val fadeInBytes = bytes(fadeIn)
            val fadeOutBytes = bytes(fadeOut)
            // Bytes per sample frame; the buffer holds whole frames, so 6 channels give frame 12
            // and 65532 bytes, and stereo gives 65536.
            val frame = info.chans * 2
            val buffer = ByteBuffer.allocate(65536 - 65536 % frame).order(ByteOrder.LITTLE_ENDIAN)
            var done = 0L
            val target = File(targetPath)
            target.parentFile?.mkdirs()
            FileOutputStream(target).use { out ->
                withContext(Dispatchers.IO) { out.write(wavHeader(info, total)) }
                for ((from, to) in parts) {
                    BASS.BASS_ChannelSetPosition(handle, from, BASS.BASS_POS_BYTE)
                    var left = to - from
                    while (left > 0) {
                        val n = withContext(Dispatchers.IO) {
                            val n = BASS.BASS_ChannelGetData(handle, buffer, min(left, buffer.capacity().toLong()).toInt())
                            for (i in 0 until n step 2) {
                                // The output offset of the frame holding byte i, so every sample
                                // in a frame gets the same gain.
                                val at = done + i - i % frame
                                // The lower ramp wins: with fadeInBytes 1000 a frame at 250 is
                                // scaled by 0.25; a fade of 0 bytes never meets its test, so the
                                // gain stays 1.
                                val gain = min(
                                    if (at < fadeInBytes) at.toFloat() / fadeInBytes else 1f,
                                    if (total - at < fadeOutBytes) (total - at).toFloat() / fadeOutBytes else 1f
                                )
                                if (gain < 1f) buffer.putShort(i, (buffer.getShort(i) * gain).toInt().toShort())
                            }
                            if (n > 0) out.write(buffer.array(), 0, n)
                            n
                        }
                        // A read of 0 or less fails the export; use closes the file and finally
                        // frees the stream.
                        if (n <= 0) return false
                        done += n
                        left -= n
                        listener.onProgress((done * 100 / total).toInt())
                    }
                }
            }
            return true
        } finally {
            BassChannel.free(handle)
        }
    }

    private fun wavHeader(info: BASS.BASS_CHANNELINFO, size: Long): ByteArray {
        val b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt((36 + size).toInt()).put("WAVEfmt ".toByteArray())
        // Format 1 is PCM; byte rate and block align assume 16-bit samples, so 44100 Hz stereo
        // gives 176400 and 4.
        b.putInt(16).putShort(1).putShort(info.chans.toShort()).putInt(info.freq)
        b.putInt(info.freq * info.chans * 2).putShort((info.chans * 2).toShort()).putShort(16)
        b.put("data".toByteArray()).putInt(size.toInt())
        return b.array()
    }
}
