/*
 * Keeps the favourites list by passing each call to the shared MusicDatabase under the reserved
 * list id LIST_FAVORITES. getInstance hands out one instance and builds a new one when it is given
 * an application context other than the one it saw last.
 */
package data;

import android.content.Context;

import database.MusicDatabase;
import model.TrackItem;

/** The songs marked as favourites, in the app's music database. */
public class FavoritesManager {
    private static FavoritesManager instance;
    private static Context owner;
    private final MusicDatabase db;

    private FavoritesManager(Context context) {
        db = MusicDatabase.getInstance(context);
    }

    public static synchronized FavoritesManager getInstance(Context context) {
        if (instance == null || owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            instance = new FavoritesManager(context);
        }
        return instance;
    }

    public boolean isFavorite(long id) {
        return db.containsTrack(MusicDatabase.LIST_FAVORITES, id);
    }

    public void addSong(TrackItem song) {
        db.addTrack(MusicDatabase.LIST_FAVORITES, song);
    }

    public void updateSong(TrackItem song) {
        // Using LIST_FAVORITES as both ends of the range edits only the favourites rows, so copies
        // of the same song in other lists keep their old title, artist and album.
        db.updateTrack(song, MusicDatabase.LIST_FAVORITES, MusicDatabase.LIST_FAVORITES);
    }

    public void removeSong(long id) {
        db.removeTrack(id, MusicDatabase.LIST_FAVORITES, MusicDatabase.LIST_FAVORITES);
    }
}
