/*
 * Robolectric tests of CutterActivity and its CutterViewModel play, trim and export a generated
 * WAV through BASS. The wav property writes a 5 s tone into the cache dir for each test instance.
 * open launches the Intent that CutterActivity.start produced, fetches the activity's ViewModel
 * and polls until loading ends. drag moves seek bars as a user change, and play advances the main
 * looper's clock, which moves the playback position. attribute reads a BASS channel attribute
 * through the ViewModel's private streamHandle, so it sees what the sliders set on the stream.
 */
package com.fenvaro.basscutter

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import app.cutter.CutterViewModel
import com.un4seen.bass.BASS
import com.un4seen.bass.BASS_FX
import fenvaro.music.player.R
import fenvaro.music.player.service.MusicService
import helper.CutterInfo
import mediastore.MediaStoreProvider
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import playback.PlaybackController
import repository.PlaylistRepository

@RunWith(RobolectricTestRunner::class)
class CutterActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    // 5 s of 8 kHz mono 16-bit: 1 s of silence, then a square wave at half scale.
    private val wav = File(app.cacheDir, "tone.wav").apply {
        // 44 header bytes plus 80000 data bytes hold 40000 16-bit samples; 36 + data size is the
        // RIFF chunk size, and 16000 is the byte rate, 8000 samples × 2 bytes.
        val b = ByteBuffer.allocate(44 + 80000).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + 80000).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1)
            .putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(80000)
        // Samples 0 to 7999 are the silent first second; after that i / 20 % 2 flips every 20
        // samples, a 40-sample period, which is 200 Hz at 8 kHz, at ±16384, half of full scale.
        for (i in 0 until 40000) b.putShort(if (i < 8000) 0 else if (i / 20 % 2 == 0) 16384 else -16384)
        writeBytes(b.array())
    }

    private lateinit var activity: CutterActivity
    private lateinit var vm: CutterViewModel

    @Before
    fun setUp() {
        // Registers MediaStoreProvider under the "media" authority so MediaStore lookups made by
        // the code under test reach a provider.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
    }

    private fun open(path: String) {
        CutterActivity.start(app, "Tone", path)
        // start was called with the application context, so the Intent it started is read back
        // from the application's shadow.
        val intent = shadowOf(app).nextStartedActivity
        activity = Robolectric.buildActivity(CutterActivity::class.java, intent).setup().get()
        vm = ViewModelProvider(activity)[CutterViewModel::class.java]
        // Loading is done when stateLive's first value is 1 or 6 and waveformLive's first value
        // has reached 1; a missing waveform value counts as 1.
        waitFor { vm.stateLive.value?.first in listOf(1, 6) && vm.waveformLive.value?.first ?: 1f >= 1f }
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls for up to 10 s, idling the main looper each round so results posted to it are
        // delivered; a timeout fails with "timed out".
        val until = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < until)
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * idleFor moves the main looper's clock on by ms and runs the tasks that fall due in that
     * span.
     */
    private fun play(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun <T : View> v(id: Int): T = activity.findViewById<T>(id)!!

    private fun text(id: Int) = v<TextView>(id).text.toString()

    private fun click(id: Int) {
        v<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun drag(id: Int, progress: Int) {
        val bar = v<SeekBar>(id)
        bar.progress = progress
        // Setting progress in code reports fromUser false, so the listener is called again with
        // true, as a user drag would call it.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, progress, true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun attribute(attrib: Int): Float {
        // streamHandle is private to the ViewModel, so it is read by reflection.
        val handle = CutterViewModel::class.java.getDeclaredField("streamHandle").apply { isAccessible = true }.getInt(vm)
        return BASS.FloatValue().also { BASS.BASS_ChannelGetAttribute(handle, attrib, it) }.value
    }

    @Test
    fun openShowsWaveformAndRange_badFileReportsError() {
        open(wav.path)
        assertEquals("Ready", text(R.id.cutter_state))
        val levels = v<WaveformView>(R.id.cutter_waveform).levels
        assertTrue(levels.size > 100)
        assertEquals(0, levels.first())
        // The first level is 0 from the silent start, and the last is 50 from the half-scale
        // square wave.
        assertEquals(50, levels.last())
        assertEquals(5000, vm.duration)
        // With 5000 ms of audio, the range starts at 1000 and ends at 4000.
        assertEquals("Start 0:01.0", text(R.id.cutter_start_text))
        assertEquals("End 0:04.0", text(R.id.cutter_end_text))
        assertEquals(5000, v<SeekBar>(R.id.cutter_position).max) // before the first Play

        open(File(app.cacheDir, "missing.wav").path)
        // A missing file leaves the activity open, with an error and Play disabled.
        assertEquals("This file cannot be read", text(R.id.cutter_state))
        assertFalse(v<Button>(R.id.cutter_play).isEnabled)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun playPauseSeek_loopReturnsToStart_withoutLoopStopsAtEnd() {
        open(wav.path)
        click(R.id.cutter_play)
        assertEquals("Pause", text(R.id.cutter_play))
        // Play starts from the range start, 1000 ms, so 500 ms later the position is about 1500.
        play(500)
        // The clock also moves on by a frame or so per click.
        assertEquals(1500.0, vm.positionLive.value!!.toDouble(), 50.0)
        assertEquals("0:0%.1f / 0:05.0".format(vm.positionLive.value!! / 1000f), text(R.id.cutter_position_text))
        click(R.id.cutter_play)
        val paused = vm.position
        play(500)
        // While paused, moving the clock on leaves the position where it was.
        assertEquals(paused, vm.position)
        assertEquals("Paused", text(R.id.cutter_state))

        drag(R.id.cutter_position, 3500)
        assertEquals(3500, vm.positionLive.value)
        click(R.id.cutter_play)
        play(800)
        // From 3500, reaching the range end at 4000 after about 500 ms sends the position back to
        // the start, 1000, and stops, with the loop box as it opened.
        assertEquals(1000, vm.positionLive.value)
        assertFalse(vm.isPlaying)

        // After this click, play from 4500 runs past the range end to the track end at 5000,
        // reports Finished and rests at 0.
        v<CheckBox>(R.id.cutter_loop).performClick()
        drag(R.id.cutter_position, 4500)
        click(R.id.cutter_play)
        play(800)
        assertEquals("Finished", text(R.id.cutter_state))
        assertEquals(0, vm.positionLive.value)
        assertFalse(vm.isPlaying)
    }

    @Test
    fun startAndEndStayOrdered_playRestartsInRange() {
        open(wav.path)
        drag(R.id.cutter_start, 3000)
        drag(R.id.cutter_end, 2000)
        // An end dragged below the start is held at the start, 3000.
        assertEquals(3000, vm.end)
        drag(R.id.cutter_start, 4500)
        // A start dragged past the end is held at the end, 3000, and the start bar itself is moved
        // back to match.
        assertEquals(3000, vm.start)
        assertEquals("Start 0:03.0", text(R.id.cutter_start_text))
        assertEquals(3000, v<SeekBar>(R.id.cutter_start).progress)

        drag(R.id.cutter_start, 2000)
        drag(R.id.cutter_position, 4500)
        click(R.id.cutter_play)
        // A position outside the range makes Play begin again at the range start, 2000.
        assertEquals(2000, vm.positionLive.value)
    }

    @Test
    fun tempoSpeedPitchAndFadesReachTheChannel() {
        open(wav.path)
        drag(R.id.cutter_tempo, 200)
        drag(R.id.cutter_speed, 100)
        drag(R.id.cutter_pitch, 15)
        drag(R.id.cutter_fade_in, 2000)
        drag(R.id.cutter_fade_out, 1000)
        assertEquals("Tempo 2.00×", text(R.id.cutter_tempo_text))
        assertEquals("Speed +50%", text(R.id.cutter_speed_text))
        assertEquals("Pitch +5 semitones", text(R.id.cutter_pitch_text))
        assertEquals("Fade in 2000 ms", text(R.id.cutter_fade_in_text))
        assertEquals("Fade out 1000 ms", text(R.id.cutter_fade_out_text))
        // Pitch reaches the stream as 5, matching the label's semitones.
        assertEquals(5f, attribute(BASS_FX.BASS_ATTRIB_TEMPO_PITCH))

        click(R.id.cutter_play)
        play(400)
        // 2x rate and +50% tempo: 400 ms of playing moves 1200 ms through the track.
        assertEquals(2200.0, vm.positionLive.value!!.toDouble(), 60.0)
        assertEquals(0.2f, attribute(BASS.BASS_ATTRIB_VOL), 0.02f)
    }

    @Test
    fun exportWritesTheRange_failureIsReported() {
        open(wav.path)
        click(R.id.cutter_export)
        waitFor { vm.doneLive.value == true }
        // Progress reads 100 once the export is done.
        assertEquals(100, vm.progressLive.value)
        // The output name joins the title with the range's start and end in ms.
        val out = File(CutterInfo.outputPath, "Tone_1000_4000.wav")
        assertEquals("Saved to ${out.path} (tap to show it in the library)", text(R.id.cutter_export_text))
        click(R.id.cutter_export_text)
        // Tapping the saved message starts an activity that carries the fromCutter extra.
        assertTrue(shadowOf(activity).nextStartedActivity.getBooleanExtra("fromCutter", false))
        val bytes = out.readBytes()
        // The 3 s range at 16000 bytes per second gives 48000 data bytes, copied unchanged from
        // source bytes 16000 to 64000 after the header.
        assertEquals(44 + 48000, bytes.size)
        assertTrue(bytes.copyOfRange(44, bytes.size).contentEquals(wav.readBytes().copyOfRange(44 + 16000, 44 + 64000)))

        // Without loop the range is cut out: 1 s before it and 1 s after it stay.
        v<CheckBox>(R.id.cutter_loop).performClick()
        click(R.id.cutter_export)
        waitFor { vm.doneLive.value == true }
        // 1 s before and 1 s after the range gives 2 × 16000 = 32000 data bytes.
        assertEquals(44 + 32000, out.length())

        wav.delete()
        click(R.id.cutter_export)
        // With the source deleted, the export reports progress -1 and the failure text, and
        // doneLive stays false.
        waitFor { vm.progressLive.value == -1 }
        assertEquals("Export failed", text(R.id.cutter_export_text))
        assertFalse(vm.doneLive.value!!)
    }

    @Test
    fun theSavedCutIsListedInTheCutterFolderAndPlays() {
        open(wav.path)
        click(R.id.cutter_export)
        waitFor { vm.doneLive.value == true }
        click(R.id.cutter_export)
        // A second export of the same range writes the same name, so the folder still lists one
        // cut.
        waitFor { vm.doneLive.value == true }
        // the Cutter folder's page, as LibraryActivity opens it for "fromCutter"
        val cuts = PlaylistRepository.getFolderTracks(app, CutterInfo.outputPath.dropLast(1))
        assertEquals(listOf("Tone_1000_4000"), cuts.map { it.title })
        // The listed duration is the 3000 ms range.
        assertEquals(3000L, cuts[0].duration)

        // the host's decoder knows the new file
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cuts[0].path), ShadowMediaPlayer.MediaInfo(3000, 0))
        // The music service is built and bound here, so PlaybackController has a binder to play
        // through.
        PlaybackController.service = Robolectric.buildService(MusicService::class.java).create().get().onBind(null) as MusicService.MusicBinder
        PlaybackController.playList(0, cuts)
        assertTrue(PlaybackController.isPlaying())
    }
}
