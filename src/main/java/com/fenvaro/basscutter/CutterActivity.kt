/*
 * Shows a track's waveform and lets the user choose a range, play it, change tempo, speed, pitch
 * and fades, and export the result as a WAV file. onCreate wires each SeekBar through bar(), which
 * passes only user drags to CutterViewModel setters. The view model's LiveData streams then feed
 * the values back to the sliders, labels and WaveformView, so the view model holds the state and
 * the screen mirrors it. Export builds a file name from the title and the current start and end,
 * and the progress and done streams report on that file. WaveformView draws whatever levels, range
 * and position it was last given, scaled against the duration.
 */
package com.fenvaro.basscutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.cutter.CutterViewModel
import fenvaro.music.player.R
import helper.CutterInfo
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt

// The audio cutter: the track's waveform, the range to keep (loop mode) or cut out, playback, the
// effects and fades, and the export of the result under CutterInfo.outputPath.
class CutterActivity : AppCompatActivity() {
    /**
     * Obtained with viewModels(), so it outlives a configuration change; this is why load() below
     * runs only on a fresh start.
     */
    private val viewModel: CutterViewModel by viewModels()
    /**
     * Set on each export click and read when doneLive reports success, so the message names the
     * file of the latest export.
     */
    private var exportPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cutter)
        val title = intent.getStringExtra(EXTRA_TITLE)
        // The title may be null; at export it falls back to this path's file name without
        // extension.
        val path = intent.getStringExtra(EXTRA_PATH).orEmpty()
        find<TextView>(R.id.cutter_title).text = title
        val waveform = find<WaveformView>(R.id.cutter_waveform)
        val stateText = find<TextView>(R.id.cutter_state)
        val play = find<Button>(R.id.cutter_play)
        val loop = find<CheckBox>(R.id.cutter_loop)
        val export = find<Button>(R.id.cutter_export)
        val exportProgress = find<ProgressBar>(R.id.cutter_export_progress)
        val exportText = find<TextView>(R.id.cutter_export_text)

        val position = bar(R.id.cutter_position, R.id.cutter_position_text) { viewModel.seekTo(it) }
        // Start is clamped to no later than the current end, and end (next line) to no earlier
        // than start, so a drag past the other handle pins it there; e.g. with end at 30000,
        // dragging start to 35000 sets start to 30000.
        val start = bar(R.id.cutter_start, R.id.cutter_start_text) { viewModel.setStart(minOf(it, viewModel.end)) }
        val end = bar(R.id.cutter_end, R.id.cutter_end_text) { viewModel.setEnd(maxOf(it, viewModel.start)) }
        // The slider counts hundredths: progress 150 sets tempo 1.5, and tempoLive multiplies by
        // 100 to move the slider back.
        val tempo = bar(R.id.cutter_tempo, R.id.cutter_tempo_text) { viewModel.setTempo(it / 100f) }
        // Offset by 50: progress 50 sets speed 0, and progress 20 sets -30; speedLive adds the 50
        // back.
        val speed = bar(R.id.cutter_speed, R.id.cutter_speed_text) { viewModel.setSpeed(it - 50f) }
        // Offset by 10: progress 10 sets pitch 0; pitchLive adds the 10 back.
        val pitch = bar(R.id.cutter_pitch, R.id.cutter_pitch_text) { viewModel.setPitch(it - 10f) }
        val fadeIn = bar(R.id.cutter_fade_in, R.id.cutter_fade_in_text) { viewModel.setFadeIn(it) }
        val fadeOut = bar(R.id.cutter_fade_out, R.id.cutter_fade_out_text) { viewModel.setFadeOut(it) }
        // Every button and SeekBar that the state observer enables or disables together; the
        // labels are not included.
        val controls = listOf(play, loop, export) + listOf(position, start, end, tempo, speed, pitch, fadeIn, fadeOut).map { it.bar }
        play.setOnClickListener { viewModel.togglePlayPause() }
        loop.setOnCheckedChangeListener { _, checked -> viewModel.setLoop(checked) }
        export.setOnClickListener {
            // Slashes become underscores so the title cannot add folders to the path; e.g. title
            // "A/B" with start 1000 and end 5000 gives A_B_1000_5000.wav.
            val name = (title ?: File(path).nameWithoutExtension).replace('/', '_')
            // outputPath is joined with no separator added, so it has to end with one.
            exportPath = CutterInfo.outputPath + "${name}_${viewModel.start}_${viewModel.end}.wav"
            viewModel.export(exportPath, "wav")
        }

        // Codes 0 to 3, 5 and 6 have labels; 4 and any other code show no text. Controls are
        // enabled only for codes 1 to 5, so they stay off while preparing (0) and after an error
        // (6).
        viewModel.stateLive.observe(this) { (state, _) ->
            stateText.text = when (state) {
                0 -> getString(R.string.cutter_state_preparing)
                1 -> getString(R.string.cutter_state_ready)
                2 -> getString(R.string.cutter_state_playing)
                3 -> getString(R.string.cutter_state_paused)
                5 -> getString(R.string.cutter_state_completed)
                6 -> getString(R.string.cutter_state_error)
                else -> ""
            }
            play.setText(if (state == 2) R.string.cutter_pause else R.string.cutter_play)
            controls.forEach { it.isEnabled = state in 1..5 }
        }
        viewModel.waveformLive.observe(this) { waveform.show(it.first, it.second.toList()) }
        viewModel.positionLive.observe(this) {
            position.text(R.string.cutter_position, time(it), time(viewModel.duration))
            // Positions and range values are scaled against the track's duration, which becomes
            // the slider's maximum.
            position.set(it, viewModel.duration)
            waveform.position = it
        }
        viewModel.startLive.observe(this) {
            start.text(R.string.cutter_start, time(it))
            start.set(it, viewModel.duration)
            // The current end comes from the view model, because only start changed here; the end
            // observer does the same with start.
            waveform.range(it, viewModel.end, viewModel.duration)
        }
        viewModel.endLive.observe(this) {
            end.text(R.string.cutter_end, time(it))
            end.set(it, viewModel.duration)
            waveform.range(viewModel.start, it, viewModel.duration)
        }
        viewModel.loopLive.observe(this) { loop.isChecked = it }
        viewModel.tempoLive.observe(this) {
            tempo.text(R.string.cutter_tempo, it)
            tempo.set((it * 100).roundToInt())
        }
        viewModel.speedLive.observe(this) {
            speed.text(R.string.cutter_speed, it)
            speed.set((it + 50).roundToInt())
        }
        viewModel.pitchLive.observe(this) {
            pitch.text(R.string.cutter_pitch, it)
            pitch.set((it + 10).roundToInt())
        }
        viewModel.fadeInLive.observe(this) {
            fadeIn.text(R.string.cutter_fade_in, it)
            fadeIn.set(it)
        }
        viewModel.fadeOutLive.observe(this) {
            fadeOut.text(R.string.cutter_fade_out, it)
            fadeOut.set(it)
        }
        viewModel.progressLive.observe(this) {
            // A negative value marks a failed export: the bar drops to 0 and the failure text
            // replaces the percentage.
            exportProgress.progress = maxOf(it, 0)
            exportText.text = if (it < 0) getString(R.string.cutter_export_failed) else getString(R.string.cutter_exporting, it)
        }
        viewModel.doneLive.observe(this) {
            if (it) exportText.text = getString(R.string.cutter_exported, exportPath)
        }
        // After an export, the library shows the cutter's output folder (its "fromCutter" intent).
        exportText.setOnClickListener {
            if (viewModel.doneLive.value == true) {
                // The class is named by string, so this screen does not depend on that class at
                // compile time. CLEAR_TOP with SINGLE_TOP reuses an existing library instance in
                // the task and closes what lies above it.
                startActivity(Intent().setClassName(this, "fenvaro.music.player.activity.LibraryActivity")
                    .putExtra("fromCutter", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            }
        }
        // After recreation the retained view model already holds the track, so loading again is
        // skipped.
        if (savedInstanceState == null) {
            viewModel.load(path)
        }
    }

    // A slider with the label that shows its value.
    private inner class Slider(val bar: SeekBar, val label: TextView) {
        fun text(format: Int, vararg args: Any) {
            label.text = getString(format, *args)
        }

        /**
         * The maximum is set before the progress because SeekBar clamps progress to the current
         * maximum; set in the other order, a position past an old maximum would be cut short.
         */
        fun set(progress: Int, max: Int = bar.max) {
            bar.max = max
            bar.progress = progress
        }
    }

    /**
     * Passes only changes made by the user to onChange. The observers' own set() calls also change
     * progress, and without the fromUser check they would be sent back into the view model.
     */
    private fun bar(id: Int, labelId: Int, onChange: (Int) -> Unit): Slider {
        val bar = find<SeekBar>(id)
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) onChange(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        return Slider(bar, find(labelId))
    }

    /**
     * Throws if the layout has no view with this id, rather than returning null.
     */
    private fun <T : View> find(id: Int): T = ActivityCompat.requireViewById(this, id)

    /**
     * Formats minutes and seconds with one decimal place; e.g. 125300 ms gives 125300 / 60000 = 2
     * and 125300 % 60000 = 5300, which is 5.3 s, padded by %04.1f to "2:05.3".
     */
    private fun time(ms: Int) = String.format(Locale.US, "%d:%04.1f", ms / 60000, ms % 60000 / 1000f)

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_PATH = "path"

        // Title and path may be null; the cutter then shows no title and loads an empty path.
        fun start(context: Context, title: String?, path: String?) {
            val intent = Intent(context, CutterActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PATH, path)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

// The waveform levels (0 to 100) read so far, with the range and the play position marked.
class WaveformView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var levels: List<Int> = emptyList()
        private set
    /**
     * The share of the view's width that the levels fill; e.g. 0.5 with 100 levels on a 1000 px
     * view gives bars 5 px apart across the left half.
     */
    private var read = 0f
    private var start = 0
    private var end = 0
    private var duration = 0
    /**
     * Every change redraws the view, so the marker follows the play position.
     */
    var position = 0
        set(value) {
            field = value
            invalidate()
        }
    private val paint = Paint()

    fun show(read: Float, levels: List<Int>) {
        this.read = read
        this.levels = levels
        invalidate()
    }

    fun range(start: Int, end: Int, duration: Int) {
        this.start = start
        this.end = end
        this.duration = duration
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The duration stays 0 until range() is first called, and this check keeps the range and
        // marker from being divided by it.
        if (duration > 0) {
            paint.color = 0x403F51B5
            // Start and end map to x proportionally; e.g. width 1000 with range 15000 to 45000 of
            // 60000 shades 250 to 750.
            canvas.drawRect(w * start / duration, 0f, w * end / duration, h, paint)
        }
        paint.color = 0xFF3F51B5.toInt()
        // An empty list gives step 0, and the loop below then draws nothing.
        val step = if (levels.isEmpty()) 0f else w * read / levels.size
        levels.forEachIndexed { i, level ->
            val bar = maxOf(h * level / 100, 1f)
            // Each bar is one pixel narrower than its step, which leaves a gap, but it is never
            // narrower than 1 px.
            canvas.drawRect(i * step, (h - bar) / 2, i * step + maxOf(step - 1, 1f), (h + bar) / 2, paint)
        }
        // The position marker is a 2 px wide strip.
        if (duration > 0) {
            paint.color = 0xFFFF4081.toInt()
            val x = w * position / duration
            canvas.drawRect(x, 0f, x + 2, h, paint)
        }
    }
}
