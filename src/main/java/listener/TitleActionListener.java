package listener;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * The clicks of the title bar (DeepDefaultTitle) and the select bar (DeepSelectTitle). Every
 * method does nothing; a page overrides the ones it handles.
 */
public class TitleActionListener {
    /**
     * A class, not an interface, so a page overrides only what its bar offers, as ListPageFragment
     * does with back and select.
     */
    public void onBackClick() {
    }

    public void onSearchClick() {
    }

    public void onEqualizerClick() {
    }

    public void onMultiSelectClick() {
    }

    /** The title bar's add button. */
    public void onTitleClick() {
    }

    /**
     * Receives the gift view that was clicked, so the handler can act on it directly.
     */
    public void onGiftClick(GiftSwitchView giftSwitchView) {
    }

    public void onFilterAllClick() {
    }

    public void onFilterNoneClick() {
    }

    public void onSortTitleAscClick() {
    }

    public void onSortTitleDescClick() {
    }

    public void onSortAlbumClick() {
    }

    public void onSortArtistClick() {
    }

    public void onSortDurationClick() {
    }

    public void onSortYearClick() {
    }

    public void onSortSongCountClick() {
    }

    public void onSortTrackCountClick() {
    }

    public void onPlayClick() {
    }

    public void onAddToPlaylistClick() {
    }

    public void onDeleteClick() {
    }

    public void onRemoveClick() {
    }

    public void onSelectAllClick() {
    }
}
