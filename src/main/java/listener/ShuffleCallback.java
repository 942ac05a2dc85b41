package listener;

/** Shuffle and repeat changes, as the floating button and the playback facade report them. */
public interface ShuffleCallback {
    void onShuffleModeChanged(boolean shuffleModeChanged);

    void onRepeatModeChanged();
}
