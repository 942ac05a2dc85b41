/*
 * Keeps the saved play queue in the shared MusicDatabase under the reserved list id LIST_QUEUE.
 * saveSongs replaces the whole queue and getSongs reads it back in the same order. updateSong and
 * removeSong also reach every list id from the queue upward.
 */
package data;

import android.content.Context;

import java.util.List;

import database.MusicDatabase;
import model.TrackItem;

/** The app's own playlists and the saved play queue, in its music database. */
public class PlaylistManager {
    private static PlaylistManager instance;
    private static Context owner;
    private final MusicDatabase db;

    private PlaylistManager(Context context) {
        db = MusicDatabase.getInstance(context);
    }

    public static synchronized PlaylistManager getInstance(Context context) {
        if (instance == null || owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            instance = new PlaylistManager(context);
        }
        return instance;
    }

    /** The saved play queue. */
    public List<TrackItem> getSongs() {
        // Ordering by rowid returns rows in the order they were inserted, so the queue comes back
        // in the order saveSongs wrote it.
        return db.getListTracks(MusicDatabase.LIST_QUEUE, "rowid");
    }

    public void saveSongs(List<TrackItem> songs) {
        // The old queue is deleted first, so a save replaces it instead of adding to it. An empty
        // list leaves the queue empty.
        db.clearList(MusicDatabase.LIST_QUEUE);
        for (TrackItem song : songs) {
            db.addTrack(MusicDatabase.LIST_QUEUE, song);
        }
    }

    public void updateSong(TrackItem song) {
        // The range runs from -1 to Long.MAX_VALUE, so it covers the queue and every non-negative
        // list id, but not favourites (-2) or records (-3).
        db.updateTrack(song, MusicDatabase.LIST_QUEUE, Long.MAX_VALUE);
    }

    public void removeSong(long id) {
        db.removeTrack(id, MusicDatabase.LIST_QUEUE, Long.MAX_VALUE);
    }
}
