/*
 * A SQLite helper for the app's music file. It holds the playlist table, the list_track rows of
 * every list and a rating table with one row per song. The reserved negative list ids sit below
 * any positive playlist id, and the range methods rely on that order. The manager classes share
 * one instance through getInstance and pass a list id, or an id range, to each call.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.TrackItem;

/**
 * The app's own music database: its playlists and the songs of each list (playlists, the saved
 * queue, favourites, play records), and the ratings given to songs.
 */
public class MusicDatabase extends SQLiteOpenHelper {
    /**
     * The three reserved ids are ordered -3 < -2 < -1. For example, the range [-1, Long.MAX_VALUE]
     * takes in the queue and the playlists but leaves out favourites and records.
     */
    public static final long LIST_QUEUE = -1;
    public static final long LIST_FAVORITES = -2;
    public static final long LIST_RECORDS = -3;
    private static MusicDatabase instance;
    private static Context owner;

    private MusicDatabase(Context context) {
        // The helper is built on the application context, so it does not hold an activity. Version
        // 1 with an empty onUpgrade means onCreate runs only when the file does not exist yet.
        super(context.getApplicationContext(), "music.db", null, 1);
    }

    public static synchronized MusicDatabase getInstance(Context context) {
        if (instance == null || owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            instance = new MusicDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " date_added INTEGER)");
        // list_track has no key, so a track can appear in several lists, or more than once in one
        // list. Each row carries its own copy of the track's details.
        db.execSQL("CREATE TABLE list_track (list_id INTEGER NOT NULL, track_id INTEGER NOT NULL,"
                + " title TEXT, artist TEXT, album TEXT, album_id INTEGER, _data TEXT, duration INTEGER,"
                + " year INTEGER, date_added INTEGER)");
        // track_id is the primary key, so a song has at most one rating row.
        db.execSQL("CREATE TABLE rating (track_id INTEGER PRIMARY KEY, rating INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<TrackItem> getListTracks(long listId, String orderBy) {
        List<TrackItem> tracks = new ArrayList<>();
        // Passing null for the columns selects all of them. orderBy is placed as-is in the ORDER
        // BY clause, and null leaves the order to SQLite.
        try (Cursor c = getReadableDatabase().query("list_track", null, "list_id = ?",
                new String[]{String.valueOf(listId)}, null, null, orderBy)) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws if a column is missing, so the read fails outright
                // instead of filling in wrong fields.
                tracks.add(new TrackItem(c.getLong(c.getColumnIndexOrThrow("track_id")),
                        c.getString(c.getColumnIndexOrThrow("title")), c.getString(c.getColumnIndexOrThrow("artist")),
                        c.getString(c.getColumnIndexOrThrow("album")), c.getLong(c.getColumnIndexOrThrow("album_id")),
                        c.getString(c.getColumnIndexOrThrow("_data")), c.getLong(c.getColumnIndexOrThrow("duration")),
                        c.getInt(c.getColumnIndexOrThrow("year"))));
            }
        }
        return tracks;
    }

    public boolean containsTrack(long listId, long trackId) {
        try (Cursor c = getReadableDatabase().query("list_track", new String[]{"track_id"},
                "list_id = ? AND track_id = ?", new String[]{String.valueOf(listId), String.valueOf(trackId)},
                null, null, null)) {
            // moveToFirst is true only when at least one row matches, so a song listed twice still
            // gives true.
            return c.moveToFirst();
        }
    }

    public void addTrack(long listId, TrackItem track) {
        ContentValues values = new ContentValues();
        values.put("list_id", listId);
        values.put("track_id", track.getId());
        values.put("title", track.getTitle());
        values.put("artist", track.getArtist());
        values.put("album", track.getAlbum());
        values.put("album_id", track.getAlbumId());
        values.put("_data", track.getPath());
        values.put("duration", track.getDuration());
        values.put("year", track.getYear());
        // date_added records when the row was inserted, not anything about the track itself.
        values.put("date_added", System.currentTimeMillis());
        getWritableDatabase().insert("list_track", null, values);
    }

    public void clearList(long listId) {
        // Only the rows of this one list are deleted; other lists are untouched.
        getWritableDatabase().delete("list_track", "list_id = ?", new String[]{String.valueOf(listId)});
    }

    /** Removes a song from the lists whose ids lie in [minListId, maxListId]. */
    public void removeTrack(long trackId, long minListId, long maxListId) {
        // BETWEEN includes both ends. The bound values are strings, but list_id has INTEGER
        // affinity, so SQLite compares them as numbers and "-3" sorts below "-1".
        getWritableDatabase().delete("list_track", "track_id = ? AND list_id BETWEEN ? AND ?",
                new String[]{String.valueOf(trackId), String.valueOf(minListId), String.valueOf(maxListId)});
    }

    /** Writes a song's edited title, artist and album into the lists whose ids lie in the range. */
    public void updateTrack(TrackItem track, long minListId, long maxListId) {
        ContentValues values = new ContentValues();
        values.put("title", track.getTitle());
        values.put("artist", track.getArtist());
        values.put("album", track.getAlbum());
        // Only title, artist and album change. album_id, path, duration and year keep their
        // values.
        getWritableDatabase().update("list_track", values, "track_id = ? AND list_id BETWEEN ? AND ?",
                new String[]{String.valueOf(track.getId()), String.valueOf(minListId), String.valueOf(maxListId)});
    }
}
