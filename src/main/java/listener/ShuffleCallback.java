package listener;

/** Told when the repeat or shuffle mode changes. */
public interface ShuffleCallback {
    /**
     * The flag tells whether shuffle changed; repeat changes arrive via onRepeatModeChanged.
     */
    void onShuffleModeChanged(boolean shuffleModeChanged);

    void onRepeatModeChanged();
}
