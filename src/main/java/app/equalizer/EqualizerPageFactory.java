package app.equalizer;

import androidx.fragment.app.Fragment;

/**
 * Maps a pager position to its page. Positions 1 and 2 deliberately return EqualizerPresetsFragment and
 * SoundEffectsFragment respectively; any other position yields null.
 */
public abstract class EqualizerPageFactory {
    public static Fragment createPage(int position) {
        if (position == 0) {
            return new EqualizerFragment();
        }
        if (position == 1) {
            return new EqualizerPresetsFragment();
        }
        if (position == 2) {
            return new SoundEffectsFragment();
        }
        return null;
    }
}
