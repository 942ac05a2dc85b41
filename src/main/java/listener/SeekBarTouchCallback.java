package listener;

/** Reports a touch on a TouchSeekBar; the argument is the bar's enabled state. */
public interface SeekBarTouchCallback {
    /**
     * isEnabled is the bar's enabled state at the time of the touch.
     */
    void onTouch(boolean isEnabled);
}
