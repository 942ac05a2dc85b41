package callback;

/**
 * Told by PlaybackController which sound mode of a group is now active (0 or an id no button has
 * means none). Each listener overrides only its own group.
 */
public interface PlayModeCallback {
    default void onSurroundChanged(int id) {}

    default void onEffectChanged(int id) {}

    default void onSceneChanged(int id) {}

    default void onChannelChanged(int id) {}

    default void onStereoChanged(int id) {}

    default void onPresetChanged(int id, boolean syncSliders) {}
}
