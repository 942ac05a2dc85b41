/*
 * Keeps the play record in the shared MusicDatabase under the reserved list id LIST_RECORDS. Each
 * addRecord inserts a new row, so a song played three times has three rows there.
 */
package data;

import android.content.Context;

import database.MusicDatabase;
import model.TrackItem;

/** The record of songs played, newest last, in the app's music database. */
public class RecordManager {
    private static RecordManager instance;
    private static Context owner;
    private final MusicDatabase db;

    private RecordManager(Context context) {
        db = MusicDatabase.getInstance(context);
    }

    public static synchronized RecordManager getInstance(Context context) {
        if (instance == null || owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            instance = new RecordManager(context);
        }
        return instance;
    }

    public void addRecord(TrackItem song) {
        db.addTrack(MusicDatabase.LIST_RECORDS, song);
    }

    public void updateSong(TrackItem song) {
        db.updateTrack(song, MusicDatabase.LIST_RECORDS, MusicDatabase.LIST_RECORDS);
    }

    public void removeSong(long id) {
        // Deletes every row of this song in the records list, which removes all of its plays at
        // once.
        db.removeTrack(id, MusicDatabase.LIST_RECORDS, MusicDatabase.LIST_RECORDS);
    }
}
