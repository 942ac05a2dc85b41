package listener;

/** Told by a track adapter when its select mode starts or ends. */
public interface PlaylistEventListener {
    /**
     * selectMode is the new state: true when selecting starts, false when it ends.
     */
    void onSelectionModeChanged(boolean selectMode);
}
