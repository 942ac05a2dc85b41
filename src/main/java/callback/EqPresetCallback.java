package callback;

/** Told by PullPopuList when a preset is chosen or its band levels (thousandths of a dB) are re-applied. */
public interface EqPresetCallback {
    /**
     * levels holds one level per band, in thousandths of a dB.
     */
    void onPresetSelected(int presetIndex, float[] levels);

    void onPresetLevelsChanged(float[] levels);
}
