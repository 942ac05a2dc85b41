/*
 * Copies the view ids shared by the widget layouts out of the generated R class into twelve static
 * final constants, so widget code can name each view through this class. The private constructor
 * keeps it from being instantiated.
 */
package resources;

import fenvaro.music.player.R;

/** The view ids of the widget layouts. */
public final class WidgetIds {
    public static final int widgetRoot = R.id.widgetRoot;
    public static final int ivCover = R.id.ivCover;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvArtist = R.id.tvArtist;
    public static final int tvCurrentTime = R.id.tvCurrentTime;
    public static final int tvDuration = R.id.tvDuration;
    public static final int progressBar = R.id.progressBar;
    public static final int btnPrevious = R.id.btnPrevious;
    public static final int btnPlay = R.id.btnPlay;
    public static final int btnNext = R.id.btnNext;
    public static final int btnPlayMode = R.id.btnPlayMode;
    public static final int btnFavorite = R.id.btnFavorite;

    private WidgetIds() {
    }
}
