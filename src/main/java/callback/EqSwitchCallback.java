package callback;

/**
 * Told by SwitchLayout when a switch changes; SwitchLayout picks the method by its type (1 to 7).
 * Each page overrides only the switches it shows.
 */
public interface EqSwitchCallback {
    /**
     * The no-op defaults let a page override only its own switches; fromUser separates a tap from
     * a change made in code.
     */
    default void onEqualizerSwitch(boolean isChecked, boolean fromUser) {}

    default void onSurroundSwitch(boolean isChecked, boolean fromUser) {}

    default void onBassBoostSwitch(boolean isChecked, boolean fromUser) {}

    default void onLoudnessSwitch(boolean isChecked, boolean fromUser) {}

    default void onSoundFieldSwitch(boolean isChecked, boolean fromUser) {}

    default void onRockModeSwitch(boolean isChecked, boolean fromUser) {}

    default void onElectronicSwitch(boolean isChecked, boolean fromUser) {}
}
