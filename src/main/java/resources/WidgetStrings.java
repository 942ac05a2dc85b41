package resources;

import fenvaro.music.player.R;

/** The texts a widget shows when nothing plays. */
public final class WidgetStrings {
    /**
     * String resource ids, not texts; they need a context to resolve.
     */
    public static final int defaultTitle = R.string.widget_default_title;
    public static final int defaultArtist = R.string.widget_default_artist;

    private WidgetStrings() {
    }
}
