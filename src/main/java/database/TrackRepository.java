package database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import model.TrackItem;

/** The ratings given to songs, kept in the app's music database. */
public class TrackRepository {
    /**
     * Set with instance; a call with a different application context builds a new repository in
     * its place.
     */
    private static TrackRepository instance;
    private static Context owner;
    private final Context context;

    private TrackRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that threads calling at the same time get the same instance.
     */
    public static synchronized TrackRepository getInstance(Context context) {
        if (instance == null || owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            instance = new TrackRepository(context);
        }
        return instance;
    }

    /** Takes a song's rating away, so it leaves the top-rated list. */
    public void remove(long trackId) {
        MusicDatabase.getInstance(context).getWritableDatabase().delete("rating", "track_id = ?",
                new String[]{String.valueOf(trackId)});
    }

    /**
     * Songs rated at least minRating, highest first when sortOrder is 1, lowest first when 0; at
     * most limit songs unless limit is 0.
     */
    public List<TrackItem> getTopRated(int minRating, int sortOrder, int limit) {
        List<Long> ids = new ArrayList<>();
        // Ids come back in rating order. Any sortOrder other than 1 sorts ascending, and a limit
        // of 0 or less adds no LIMIT clause.
        try (Cursor c = MusicDatabase.getInstance(context).getReadableDatabase().query("rating",
                new String[]{"track_id"}, "rating >= ?", new String[]{String.valueOf(minRating)}, null, null,
                "rating " + (sortOrder == 1 ? "DESC" : "ASC"), limit > 0 ? String.valueOf(limit) : null)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        List<TrackItem> tracks = new ArrayList<>();
        // One query per id keeps the tracks in the rating order of the ids.
        for (long id : ids) {
            tracks.addAll(repository.PlaylistRepository.queryTracks(context, "_id = ?",
                    new String[]{String.valueOf(id)}, null));
        }
        return tracks;
    }
}
