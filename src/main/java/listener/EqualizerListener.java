package listener;

import android.widget.SeekBar;

/** Slider events of the sound-effect list; the int after the bar is the item's position. */
public interface EqualizerListener {
    void onProgressChanged(SeekBar seekBar, int position);

    void onStartTrackingTouch(SeekBar seekBar, int position);

    /**
     * Only the stop event carries the progress and fromUser; the other events give just the bar
     * and the position.
     */
    void onStopTrackingTouch(SeekBar seekBar, int position, int progress, boolean fromUser);
}
