package callback;

/** Told which mode of an effect group is active after a change; 0 when none is. */
public interface PlayModeCallback {
    /**
     * All methods are no-ops by default, so a listener overrides only the groups it follows.
     */
    default void onEffectChanged(int effectId) {
    }

    default void onSurroundChanged(int surroundId) {
    }

    default void onSceneChanged(int sceneId) {
    }

    default void onChannelChanged(int channelId) {
    }

    default void onStereoChanged(int stereoId) {
    }

    default void onPresetChanged(int presetId, boolean syncSliders) {
    }
}
