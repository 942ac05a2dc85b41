/*
 * All rows of every kind share one files table in a SQLite database that onCreate creates in
 * memory, so the store starts empty and lasts only as long as the provider. The device's
 * MediaStore, by contrast, keeps its rows and fills them by scanning storage. Albums, artists and
 * genres are grouped views over that one table.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for Android's MediaStore provider (authority "media"), which the Robolectric host does
 * not have. It keeps audio and video rows in SQLite and serves them at MediaStore's content uris:
 * audio media, albums, artists, genres and genre members (with audio_id), video media, and files.
 * Queries honour projection, selection and sort order; inserts fill the derived columns (keys,
 * album, artist and genre ids, display name, folder) as MediaStore would. Tests and the runner
 * register it.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ARTISTS = 4, GENRES = 5, GENRE_MEMBERS = 6,
            VIDEO = 7, VIDEO_ID = 8, FILES = 9, FILES_ID = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final String AUDIO_ROWS = "media_type = 2";
    private static final String VIDEO_ROWS = "media_type = 3";

    static {
        for (String volume : new String[]{"external", "external_primary"}) {
            MATCHER.addURI("media", volume + "/audio/media", AUDIO);
            MATCHER.addURI("media", volume + "/audio/media/#", AUDIO_ID);
            MATCHER.addURI("media", volume + "/audio/albums", ALBUMS);
            MATCHER.addURI("media", volume + "/audio/artists", ARTISTS);
            MATCHER.addURI("media", volume + "/audio/genres", GENRES);
            MATCHER.addURI("media", volume + "/audio/genres/#/members", GENRE_MEMBERS);
            MATCHER.addURI("media", volume + "/video/media", VIDEO);
            MATCHER.addURI("media", volume + "/video/media/#", VIDEO_ID);
            MATCHER.addURI("media", volume + "/file", FILES);
            MATCHER.addURI("media", volume + "/file/#", FILES_ID);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " _display_name TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT,"
                + " album TEXT, album_id INTEGER, album_key TEXT, composer TEXT, genre TEXT, genre_id INTEGER,"
                + " duration INTEGER, year INTEGER, track INTEGER, is_music INTEGER, mime_type TEXT, _size INTEGER,"
                + " width INTEGER, height INTEGER, resolution TEXT, relative_path TEXT, is_pending INTEGER DEFAULT 0,"
                + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER)");
        return true;
    }

    /** The table or grouped view behind a uri, with the rows it is limited to. */
    private SQLiteQueryBuilder builder(Uri uri) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("files");
        switch (MATCHER.match(uri)) {
            case AUDIO:
                qb.appendWhere(AUDIO_ROWS);
                break;
            case AUDIO_ID:
            case VIDEO_ID:
            case FILES_ID:
                qb.appendWhere((MATCHER.match(uri) == FILES_ID ? "" : MATCHER.match(uri) == AUDIO_ID
                        ? AUDIO_ROWS + " AND " : VIDEO_ROWS + " AND ") + "_id = " + ContentUris.parseId(uri));
                break;
            case ALBUMS:
                qb.setTables("(SELECT album_id AS _id, album, album_key, artist, artist_id, COUNT(*) AS numsongs,"
                        + " MIN(year) AS minyear, MAX(year) AS maxyear FROM files WHERE " + AUDIO_ROWS
                        + " GROUP BY album_id)");
                break;
            case ARTISTS:
                qb.setTables("(SELECT artist_id AS _id, artist, artist_key, COUNT(DISTINCT album_id) AS"
                        + " number_of_albums, COUNT(*) AS number_of_tracks FROM files WHERE " + AUDIO_ROWS
                        + " GROUP BY artist_id)");
                break;
            case GENRES:
                qb.setTables("(SELECT genre_id AS _id, genre AS name, COUNT(*) AS _count FROM files WHERE "
                        + AUDIO_ROWS + " AND genre_id IS NOT NULL GROUP BY genre_id)");
                break;
            case GENRE_MEMBERS:
                qb.setTables("(SELECT *, _id AS audio_id FROM files)");
                qb.appendWhere(AUDIO_ROWS + " AND genre_id = " + Long.parseLong(uri.getPathSegments().get(3)));
                break;
            case VIDEO:
                qb.appendWhere(VIDEO_ROWS);
                break;
            case FILES:
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return qb;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rows with is_pending set are returned like any other, whereas MediaStore leaves pending
        // items out of queries by default.
        Cursor cursor = builder(uri).query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("media_type")) {
            row.put("media_type", match == VIDEO ? 3 : match == AUDIO ? 2 : 0);
        }
        if (match == AUDIO && !row.containsKey("is_music")) {
            row.put("is_music", 1);
        }
        String path = row.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            if (!row.containsKey("_display_name")) {
                row.put("_display_name", file.getName());
            }
            if (!row.containsKey("title")) {
                String name = file.getName();
                row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            }
            String folder = file.getParent() != null ? file.getParent() : "";
            row.put("bucket_display_name", new File(folder).getName());
            row.put("bucket_id", folder.toLowerCase().hashCode());
        }
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey("date_added")) {
            row.put("date_added", now);
        }
        if (!row.containsKey("date_modified")) {
            row.put("date_modified", now);
        }
        derive(row);
        long id = db.insert("files", null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return inserted;
    }

    /** Fills the sort keys and the album, artist and genre ids from the names in row. */
    private void derive(ContentValues row) {
        for (String name : new String[]{"title", "artist", "album"}) {
            if (row.containsKey(name)) {
                String value = row.getAsString(name);
                // Keys are just the lower-cased names, unlike MediaStore, whose keys are collation
                // keys that drop leading articles and punctuation, so ordering by a key can
                // differ.
                row.put(name + "_key", value == null ? null : value.toLowerCase());
            }
        }
        idFor(row, "artist", "artist_id");
        idFor(row, "album", "album_id");
        idFor(row, "genre", "genre_id");
    }

    private void idFor(ContentValues row, String name, String idColumn) {
        String value = row.getAsString(name);
        if (value == null || row.containsKey(idColumn) && row.get(idColumn) != null) {
            return;
        }
        try (Cursor c = db.rawQuery("SELECT " + idColumn + " FROM files WHERE " + name + " = ? LIMIT 1",
                new String[]{value})) {
            if (c.moveToFirst() && !c.isNull(0)) {
                row.put(idColumn, c.getLong(0));
                return;
            }
        }
        try (Cursor c = db.rawQuery("SELECT IFNULL(MAX(" + idColumn + "), 0) + 1 FROM files", null)) {
            c.moveToFirst();
            row.put(idColumn, c.getLong(0));
        }
    }

    private String where(Uri uri, String selection) {
        String scope;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                scope = AUDIO_ROWS;
                break;
            case VIDEO:
                scope = VIDEO_ROWS;
                break;
            case AUDIO_ID:
            case VIDEO_ID:
            case FILES_ID:
                scope = "_id = " + ContentUris.parseId(uri);
                break;
            case FILES:
                scope = "1";
                break;
            default:
                throw new UnsupportedOperationException("Read-only uri " + uri);
        }
        return selection == null || selection.isEmpty() ? scope : scope + " AND (" + selection + ")";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        derive(row);
        int count = db.update("files", row, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("files", where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas MediaStore gives a MIME type for the uris it serves.
        return null;
    }
}
