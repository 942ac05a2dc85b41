package app.equalizer;

import androidx.fragment.app.Fragment;

/**
 * Maps a pager position to its page. Positions 1 and 2 deliberately return EqualizerFragment3 and
 * EqualizerFragment2 respectively; any other position yields null.
 */
public abstract class EqualizerPageFactory {
    public static Fragment createPage(int position) {
        if (position == 0) {
            return new EqualizerFragment();
        }
        if (position == 1) {
            return new EqualizerFragment3();
        }
        if (position == 2) {
            return new EqualizerFragment2();
        }
        return null;
    }
}
