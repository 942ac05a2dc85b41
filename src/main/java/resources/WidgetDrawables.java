package resources;

import fenvaro.music.player.R;

/** The widgets' images: the default cover and the button states. */
public final class WidgetDrawables {
    /**
     * Drawable resource ids, not bitmaps.
     */
    public static final int defaultCover = R.drawable.widget_default_cover;
    public static final int play = R.drawable.widget_play;
    public static final int pause = R.drawable.widget_pause;
    public static final int favoriteOn = R.drawable.widget_favorite_on;
    public static final int favoriteOff = R.drawable.widget_favorite_off;

    private WidgetDrawables() {
    }

    /** The app's image of a play mode, as PlaybackController numbers them (4 looks like 5, 6 like 3). */
    public static int playMode(int mode) {
        // Repeat-one and shuffle each have two mode numbers. Mode 1 shows order, and 2 or any
        // unknown number shows repeat-all.
        switch (mode) {
            case 1:
                return R.drawable.ic_mode_order;
            case 3:
            case 6:
                return R.drawable.ic_mode_repeat_one;
            case 4:
            case 5:
                return R.drawable.ic_mode_shuffle;
            default:
                return R.drawable.ic_mode_repeat_all;
        }
    }
}
