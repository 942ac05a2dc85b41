/*
 * Every song list comes from MediaStore through queryTracks, which keeps only music rows and takes
 * its order from a sort string saved per screen in the "sort_orders" preferences. The app's
 * playlists and favourites live in MusicDatabase, but only their song ids are used. Each list is
 * read again from MediaStore, so songs gone from the device drop out. Deleting may pause for the
 * user's consent. deleteTracks then parks its arguments in static fields, and
 * handleActivityResult, which the activity must forward its results to, resumes the work.
 */
package repository;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import database.MusicDatabase;
import model.AlbumItem;
import model.PlaylistItem;
import model.TrackItem;
import operation.PlaylistOperations;

/**
 * The music library: songs and albums read from MediaStore in the sort orders the library screen
 * stores, the app's own playlists, and deleting and editing songs.
 */
public final class PlaylistRepository {
    /**
     * Request code of the consent prompt; handleActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_DELETE = 0x4d44;
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * queryTracks reads these by index 0 to 7, so this order must match the TrackItem constructor
     * call.
     */
    private static final String[] TRACK_COLUMNS = {"_id", "title", "artist", "album", "album_id", "_data",
            "duration", "year"};
    /**
     * Shared by deleteTracks and handleActivityResult. Only one delete can be pending at a time,
     * and a newer prompt overwrites an older one.
     */
    private static long[] pendingDeleteIds;
    private static PlaylistOperations.Callback pendingDeleteCallback;

    private PlaylistRepository() {
    }

    private static SharedPreferences sortOrders(Context context) {
        // The application context keeps the preferences independent of whichever activity asks.
        return context.getApplicationContext().getSharedPreferences("sort_orders", Context.MODE_PRIVATE);
    }

    private static void setSortOrder(Context context, String key, String order) {
        // apply writes in the background, but the new value is readable at once in this process.
        sortOrders(context).edit().putString(key, order).apply();
    }

    private static String getSortOrder(Context context, String key, String fallback) {
        // The fallback is used until the screen first stores a choice.
        return sortOrders(context).getString(key, fallback);
    }

    /**
     * The stored string is passed unchanged as the ORDER BY of later queries, for example
     * "title_key" or a column followed by DESC.
     */
    public static void setTrackSortOrder(Context context, String order) {
        setSortOrder(context, "track", order);
    }

    public static void setTrackListSortOrder(Context context, String order) {
        setSortOrder(context, "track_list", order);
    }

    public static void setGenreDetailSortOrder(Context context, String order) {
        setSortOrder(context, "genre_detail", order);
    }

    public static void setAlbumSortOrder(Context context, String order) {
        setSortOrder(context, "album", order);
    }

    public static void setFavoritesSortOrder(Context context, String order) {
        setSortOrder(context, "favorites", order);
    }

    public static void setArtistSortOrder(Context context, String order) {
        setSortOrder(context, "artist", order);
    }

    public static void setArtistDetailSortOrder(Context context, String order) {
        setSortOrder(context, "artist_detail", order);
    }

    public static void setPlaylistSortOrder(Context context, String order) {
        setSortOrder(context, "playlist", order);
    }

    public static void setComposerSortOrder(Context context, String order) {
        setSortOrder(context, "composer", order);
    }

    public static List<TrackItem> queryTracks(Context context, String selection, String[] args, String order) {
        List<TrackItem> tracks = new ArrayList<>();
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // music filter: "artist_id = ?" becomes "is_music != 0 AND (artist_id = ?)".
        String where = "is_music != 0" + (selection != null ? " AND (" + selection + ")" : "");
        try (Cursor c = context.getContentResolver().query(AUDIO, TRACK_COLUMNS, where, args, order)) {
            // A null cursor yields an empty list; try-with-resources closes the cursor and skips a
            // null one.
            while (c != null && c.moveToNext()) {
                tracks.add(new TrackItem(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4),
                        c.getString(5), c.getLong(6), c.getInt(7)));
            }
        }
        return tracks;
    }

    /**
     * Builds one placeholder per id, so the values go through idArgs rather than into the SQL: {5,
     * 9, 12} gives "_id IN (?,?,?)".
     */
    static String idSelection(long[] ids) {
        StringBuilder in = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        return in.append(')').toString();
    }

    static String[] idArgs(long[] ids) {
        // Same length and order as the placeholders from idSelection.
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return args;
    }

    public static List<TrackItem> getAllTracks(Context context) {
        // Sorted by the "track" order, or title_key when none is stored.
        return queryTracks(context, null, null, getSortOrder(context, "track", "title_key"));
    }

    public static List<TrackItem> getArtistTracks(Context context, long artistId) {
        return queryTracks(context, "artist_id = ?", new String[]{String.valueOf(artistId)},
                getSortOrder(context, "artist_detail", "title_key"));
    }

    public static List<AlbumItem> getAlbums(Context context) {
        List<AlbumItem> albums = new ArrayList<>();
        // Reads the Albums table, whose numsongs column becomes the song count.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album", "artist", "numsongs"}, null, null,
                getSortOrder(context, "album", "album_key"))) {
            while (c != null && c.moveToNext()) {
                albums.add(new AlbumItem(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        }
        return albums;
    }

    /** The app's playlists, in the playlist sort order. */
    public static List<PlaylistItem> getPlaylists(Context context) {
        List<PlaylistItem> playlists = new ArrayList<>();
        try (Cursor c = MusicDatabase.getInstance(context).getReadableDatabase().query("playlist",
                new String[]{"_id", "name"}, null, null, null, null, getSortOrder(context, "playlist", "name"))) {
            while (c.moveToNext()) {
                playlists.add(new PlaylistItem(c.getLong(0), c.getString(1)));
            }
        }
        return playlists;
    }

    public static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("date_added", System.currentTimeMillis());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return MusicDatabase.getInstance(context).getWritableDatabase().insert("playlist", null, values);
    }

    /** The songs of one of the app's playlists, in the sort order of the playlist page's menu. */
    public static List<TrackItem> getPlaylistTracks(Context context, long playlistId) {
        // The saved rows supply only ids. Title, artist and the rest come fresh from MediaStore,
        // in the "track_list" order rather than the saved order.
        List<TrackItem> saved = MusicDatabase.getInstance(context).getListTracks(playlistId, null);
        long[] ids = new long[saved.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = saved.get(i).getId();
        }
        // An empty playlist returns a new empty list without querying.
        return ids.length == 0 ? new ArrayList<>() : queryTracks(context, idSelection(ids), idArgs(ids),
                getSortOrder(context, "track_list", "title_key"));
    }

    /** Adds the songs not yet in the playlist: returns how many were added, or -1 if none was new. */
    public static int addTracksToPlaylist(Context context, long[] ids, long playlistId) {
        MusicDatabase db = MusicDatabase.getInstance(context);
        int added = 0;
        // Ids missing from MediaStore, or not music, are skipped. For example, ids {1, 2, 3} with
        // 2 already in the playlist add two songs and return 2; with all three present the result
        // is -1.
        for (TrackItem track : queryTracks(context, idSelection(ids), idArgs(ids), null)) {
            if (!db.containsTrack(playlistId, track.getId())) {
                db.addTrack(playlistId, track);
                added++;
            }
        }
        return added > 0 ? added : -1;
    }

    public static void removeFromPlaylist(Context context, long[] ids, long playlistId) {
        for (long id : ids) {
            // Makes one MusicDatabase call per id.
            MusicDatabase.getInstance(context).removeTrack(id, playlistId, playlistId);
        }
    }

    /** Writes a song's edited title, artist and album to its MediaStore row. */
    public static boolean updateTrack(Context context, TrackItem track) {
        ContentValues values = new ContentValues();
        values.put("title", track.getTitle());
        values.put("artist", track.getArtist());
        values.put("album", track.getAlbum());
        // All three columns are written, so the item must carry its current artist and album too;
        // the result is true when at least one row changed.
        return context.getContentResolver().update(ContentUris.withAppendedId(AUDIO, track.getId()), values,
                null, null) > 0;
    }

    /**
     * Deletes the songs' files and MediaStore rows. When the system asks the user's consent first,
     * the deletion goes on in handleActivityResult once it is given.
     */
    public static void deleteTracks(Activity activity, long[] ids, PlaylistOperations.Callback callback) {
        // onStart runs again when the work resumes after consent.
        callback.onStart();
        List<String> paths = new ArrayList<>();
        int done = 0;
        // Only songs MediaStore still lists are deleted, yet the total passed to onProgress is
        // ids.length: ids {4, 7} give onProgress(1, 2, 4) then onProgress(2, 2, 7).
        for (TrackItem track : queryTracks(activity, idSelection(ids), idArgs(ids), null)) {
            try {
                activity.getContentResolver().delete(ContentUris.withAppendedId(AUDIO, track.getId()), null, null);
            } catch (SecurityException e) {
                // From Android 10 on, the system may ask the user first. The ids and callback are
                // kept, the prompt is launched, and the method returns without calling onComplete.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException) {
                    pendingDeleteIds = ids;
                    pendingDeleteCallback = callback;
                    IntentSender sender = ((RecoverableSecurityException) e).getUserAction().getActionIntent()
                            .getIntentSender();
                    try {
                        activity.startIntentSenderForResult(sender, REQUEST_DELETE, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException ignored) {
                    }
                    return;
                }
                // Any other SecurityException reaches the caller, after earlier songs in the loop
                // were already deleted.
                throw e;
            }
            // The file is removed as well as the row; a null path is still added to the list
            // passed to onComplete.
            if (track.getPath() != null) {
                new File(track.getPath()).delete();
            }
            paths.add(track.getPath());
            callback.onProgress(++done, ids.length, track.getId());
        }
        callback.onComplete(paths);
    }

    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with nothing pending, are ignored.
        if (requestCode == REQUEST_DELETE && pendingDeleteIds != null) {
            long[] ids = pendingDeleteIds;
            PlaylistOperations.Callback callback = pendingDeleteCallback;
            // The pending state is cleared before the retry, so the retry can park its state again
            // if the system asks once more.
            pendingDeleteIds = null;
            pendingDeleteCallback = null;
            // If the user declines, the callback hears nothing further.
            if (resultCode == Activity.RESULT_OK) {
                deleteTracks(activity, ids, callback);
            }
        }
    }

    public static List<TrackItem> getAlbumTracks(Context context, long albumId) {
        // Sorted by the track column, not by a stored order.
        return queryTracks(context, "album_id = ?", new String[]{String.valueOf(albumId)}, "track");
    }

    /** The songs of one folder (not its subfolders), in the track sort order. */
    public static List<TrackItem> getFolderTracks(Context context, String path) {
        List<TrackItem> tracks = queryTracks(context, "_data LIKE ?", new String[]{path + "/%"},
                getSortOrder(context, "track", "title_key"));
        // LIKE also matches subfolders, so any path with a further slash is dropped. With path
        // "/music", "/music/a.mp3" stays (no '/' from index 7 on) and "/music/live/b.mp3" goes
        // ('/' at index 11).
        tracks.removeIf(t -> t.getPath().indexOf('/', path.length() + 1) >= 0);
        return tracks;
    }

    public static List<TrackItem> getGenreTracks(Context context, long genreId) {
        List<Long> ids = new ArrayList<>();
        // Reads only the member audio ids, then loads them through queryTracks, so non-music
        // members fall out and the "genre_detail" order applies.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[]{"audio_id"}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        long[] array = new long[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        // A genre without members returns an empty list without a second query.
        return array.length == 0 ? new ArrayList<>() : queryTracks(context, idSelection(array), idArgs(array),
                getSortOrder(context, "genre_detail", "title_key"));
    }

    public static List<TrackItem> getFavoriteTracks(Context context) {
        // Follows the same path as getPlaylistTracks, for the favourites list and its own sort
        // order.
        List<TrackItem> saved = MusicDatabase.getInstance(context).getListTracks(MusicDatabase.LIST_FAVORITES, null);
        long[] ids = new long[saved.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = saved.get(i).getId();
        }
        return ids.length == 0 ? new ArrayList<>() : queryTracks(context, idSelection(ids), idArgs(ids),
                getSortOrder(context, "favorites", "title_key"));
    }

    /** Artists as {id, name, number of tracks}, in the artist sort order. */
    public static List<String[]> getArtists(Context context) {
        List<String[]> artists = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "number_of_tracks"}, null, null,
                getSortOrder(context, "artist", "artist_key"))) {
            while (c != null && c.moveToNext()) {
                // All three values are read as strings, including the id and the count.
                artists.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
            }
        }
        return artists;
    }

    /** Composers as {name, number of songs}, by name in the composer sort order. */
    public static List<String[]> getComposers(Context context) {
        java.util.TreeMap<String, Integer> counts = new java.util.TreeMap<>();
        for (TrackItem track : queryTracksWithComposer(context)) {
            // The album field holds the composer here. The TreeMap counts songs per composer and
            // keeps names in String order, where uppercase sorts before lowercase.
            counts.merge(track.getAlbum(), 1, Integer::sum);
        }
        List<String[]> composers = new ArrayList<>();
        for (java.util.Map.Entry<String, Integer> e : counts.entrySet()) {
            composers.add(new String[]{e.getKey(), String.valueOf(e.getValue())});
        }
        // Only a stored order ending in DESC reverses the list. Composers Bach (2) and Adams (1)
        // give [Adams, 1], [Bach, 2], or the reverse for DESC.
        if (getSortOrder(context, "composer", "name").endsWith("DESC")) {
            java.util.Collections.reverse(composers);
        }
        return composers;
    }

    private static List<TrackItem> queryTracksWithComposer(Context context) {
        List<TrackItem> tracks = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(AUDIO, new String[]{"_id", "composer"},
                "is_music != 0 AND composer IS NOT NULL AND composer != ''", null, null)) {
            while (c != null && c.moveToNext()) {
                // Only id and composer are read; the composer goes into the album slot and the
                // other fields stay empty.
                tracks.add(new TrackItem(c.getLong(0), null, null, c.getString(1), 0, null, 0, 0));
            }
        }
        return tracks;
    }

    /** The folders holding songs as {path, name, number of songs}, by path. */
    public static List<String[]> getFolders(Context context) {
        java.util.TreeMap<String, Integer> counts = new java.util.TreeMap<>();
        // Every music row is read unsorted, since the TreeMap orders the result by path.
        for (TrackItem track : queryTracks(context, null, null, null)) {
            if (track.getPath() == null) continue;
            File parent = new File(track.getPath()).getParentFile();
            // Counts each song under its parent directory: /m/a.mp3, /m/b.mp3 and /n/c.mp3 give
            // {/m, m, 2} and {/n, n, 1}.
            if (parent != null) counts.merge(parent.getPath(), 1, Integer::sum);
        }
        List<String[]> folders = new ArrayList<>();
        for (java.util.Map.Entry<String, Integer> e : counts.entrySet()) {
            folders.add(new String[]{e.getKey(), new File(e.getKey()).getName(), String.valueOf(e.getValue())});
        }
        return folders;
    }
}
