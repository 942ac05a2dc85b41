/*
 * Lets a disabled seek bar still tell its owner that it was pressed. While the bar is enabled,
 * touches go to the normal seek bar handling. While it is disabled, every touch is refused, so the
 * thumb never moves.
 */
package fenvaro.music.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import listener.SeekBarTouchCallback;

/** A SeekBar that reports a touch made while it is disabled. */
public class TouchSeekBar extends AppCompatSeekBar {
    private SeekBarTouchCallback touchCallback;

    public TouchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchCallback(SeekBarTouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Only ACTION_DOWN reports, so one gesture gives one callback, with false for the
            // disabled state.
            if (event.getAction() == MotionEvent.ACTION_DOWN && touchCallback != null) {
                touchCallback.onTouch(false);
            }
            return false;
        }
        return super.onTouchEvent(event);
    }
}
