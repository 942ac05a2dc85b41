package fenvaro.music.player.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import callback.EqPresetCallback;

import fenvaro.music.player.R;

import util.EqualizerSettings;

/**
 * Shows the equalizer preset's name; a tap lists the presets to choose from. The last name,
 * "Custom", stands for the band levels set by hand (preset index -1). Levels are in thousandths of
 * a dB, one for each of the ten bands.
 */
public class PullPopuList extends LinearLayout {
    /**
     * Whole dB per band, turned into thousandths in loadLevels. The order must match
     * eq_preset_names, with Custom after the last row.
     */
    private static final int[][] PRESETS = {
            {3, 2, 0, 0, 0, 0, 0, 1, 2, 3},       // Normal
            {5, 3, 2, 0, -1, -1, 0, 2, 3, 4},     // Classical
            {6, 5, 2, 0, 1, 3, 4, 4, 3, 0},       // Dance
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},       // Flat
            {3, 2, 0, 1, 2, 2, 1, 0, 2, 3},       // Folk
            {4, 3, 1, 3, 0, 1, 3, 4, 3, 2},       // Heavy metal
            {5, 4, 2, 3, -1, -1, 1, 0, 2, 3},     // Hip hop
            {4, 3, 1, 2, -2, -2, 0, 1, 3, 4},     // Jazz
            {-2, -1, 0, 2, 4, 4, 2, 0, -1, -2},   // Pop
            {5, 4, 3, 1, -1, -1, 1, 3, 4, 5}};    // Rock

    public float[] bandLevels = new float[10];
    public TextView presetNameView;
    /**
     * -1 means Custom: levels come from the saved bands.
     */
    public int presetIndex = -1;
    private EqPresetCallback callback;
    private String[] names;

    public PullPopuList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        presetNameView = new TextView(context);
        presetNameView.setTextColor(0xFFFFFFFF);
        addView(presetNameView);
        // Until initPresets has run, names is unset, so call initPresets before any tap or
        // refresh.
        setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setItems(names, (dialog, which) -> selectPreset(which)).show());
    }

    public void setPresetCallBack(EqPresetCallback callback) {
        this.callback = callback;
    }

    /** Loads the preset names, then the saved preset and its levels. */
    public void initPresets() {
        names = getResources().getStringArray(R.array.eq_preset_names);
        refresh(true);
    }

    /** Shows the preset again and hands its levels to the callback; reload first reads the saved ones. */
    public void refresh(boolean reload) {
        if (reload) {
            int saved = new EqualizerSettings(getContext()).getPresetIndex();
            // A saved index outside the presets falls back to the saved custom levels.
            loadLevels(saved >= 0 && saved < PRESETS.length ? saved : -1);
        }
        showName();
        if (callback != null) {
            // The live array is passed, so changes the callback makes land in bandLevels.
            callback.onPresetLevelsChanged(bandLevels);
        }
    }

    public void setPullViewEnabled(boolean enabled) {
        setEnabled(enabled);
        presetNameView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    /** A band moved by hand makes the levels custom. */
    public void onBandLevelsChanged() {
        // The levels are left as they are; only the shown name becomes Custom.
        presetIndex = -1;
        showName();
    }

    private void selectPreset(int which) {
        loadLevels(which < PRESETS.length ? which : -1);
        showName();
        if (callback != null) {
            // which is the list position, so Custom arrives as 10 here while presetIndex is -1.
            callback.onPresetSelected(which, bandLevels);
        }
    }

    private void loadLevels(int index) {
        presetIndex = index;
        EqualizerSettings settings = new EqualizerSettings(getContext());
        for (int i = 0; i < bandLevels.length; i++) {
            // Custom reads each saved band. A preset is scaled, e.g. Rock band 0: 5 becomes 5000.
            bandLevels[i] = index < 0 ? settings.getEqualizerBand(i) : PRESETS[index][i] * 1000f;
        }
    }

    private void showName() {
        // -1 shows the last name, Custom.
        presetNameView.setText(names[presetIndex < 0 ? names.length - 1 : presetIndex]);
    }
}
