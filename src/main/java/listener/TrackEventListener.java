package listener;

import model.TrackItem;

/** The actions chosen in a track or album popup menu, handed to the page that opened it. */
public interface TrackEventListener {
    /** The track was edited (renamed). */
    void onTrackUpdated(TrackItem track);

    /** An action of the menu on one item: type is the action, or the position for an album. */
    void onTrackAction(long id, int type);

    /** A row changed and is redrawn. */
    void onTrackChanged(int action, long id, int type, String path);

    /** Add to playlist chosen. */
    void onTrackMenuAction(int action, long id, int type, String title);

    /** Delete chosen. */
    void onTrackDeleted(long id);
}
