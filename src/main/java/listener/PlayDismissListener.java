package listener;

/** Told when the search view closes, so the screen can refresh its lists or finish. */
public interface PlayDismissListener {
    /**
     * Called after the search view has closed; the host chooses whether to refresh or finish.
     */
    void onPlayDismiss();
}
