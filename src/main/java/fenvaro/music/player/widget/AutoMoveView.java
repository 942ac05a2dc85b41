package fenvaro.music.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A label that floats beside a vertical band slider at the height of its thumb, showing the band's
 * gain (0.3 dB a step from -15 dB) while the slider is dragged.
 */
public class AutoMoveView extends AppCompatTextView {

    public AutoMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.INVISIBLE);
    }

    public void followSeekBar(SeekBar seekBar, boolean show) {
        // A max of 0 is taken as 1 so the division below never divides by zero.
        int max = Math.max(1, seekBar.getMax());
        // Full progress puts the thumb at the slider's top and 0 at its bottom. For example, 50 of
        // 100 is mid-height.
        float thumbY = seekBar.getTop() + seekBar.getHeight() * (max - seekBar.getProgress()) / (float) max;
        setTranslationY(thumbY - getTop() - getHeight() / 2f);
        // Locale.US keeps a dot as the decimal mark. For example, progress 50 shows 0.0 and 100
        // shows 15.0.
        setText(String.format(Locale.US, "%.1f", seekBar.getProgress() * 0.3f - 15));
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void stopFollowing() {
        setVisibility(View.INVISIBLE);
    }
}
