/*
 * Implements PlaylistDao against the SQL table playlist through the database object given to the
 * constructor. Insert, delete and full update each use an adapter built in the constructor, which
 * returns its SQL from e() and fills the placeholders from a Playlist in bind(). The title-only
 * change uses the separate updateTitleStatement. Reads build a query with A_2.u, run it through
 * a2.b_2.c, look up the six column indices by name and copy each row into a new Playlist.
 * observeAll instead hands database.m() a Callable that reruns the getAll query.
 */
package app.data.playlist;

import Y1.A_2;
import Y1.G_2;
import Y1.k_2;
import Y1.l_2;
import Y1.x_2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.data.entity.Playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class PlaylistDaoImpl implements PlaylistDao {
    /**
     * All methods except observeAll and emptyList call d() on this object before they touch a
     * statement or cursor.
     */
    private final x_2 database;
    private final l_2 insertAdapter;
    private final k_2 deleteAdapter;
    private final k_2 updateAdapter;
    private final G_2 updateTitleStatement;

    public PlaylistDaoImpl(final x_2 database) {
        this.database = database;
        // Writes all six columns. nullif(?, 0) makes a pId of 0 reach the table as NULL instead of
        // 0, and OR ABORT makes a constraint violation abort this statement.
        this.insertAdapter = new l_2(database) {
            public String e() {
                return "INSERT OR ABORT INTO `playlist` (`pId`,`title`,`iconPath`,`videoCount`,`videoSize`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void i(d2.k_2 statement, Object o) {
                bind(statement, (Playlist) o);
            }

            // A null title or iconPath takes the M0 branch instead of H, while the numeric values
            // at positions 1 and 4 to 6 always go through f0.
            public void bind(d2.k_2 statement, Playlist entity) {
                statement.f0(1, entity.getPId());
                if (entity.getTitle() == null) {
                    statement.M0(2);
                } else {
                    statement.H(2, entity.getTitle());
                }

                if (entity.getIconPath() == null) {
                    statement.M0(3);
                } else {
                    statement.H(3, entity.getIconPath());
                }

                statement.f0(4, entity.getVideoCount());
                statement.f0(5, entity.getVideoSize());
                statement.f0(6, entity.getUpdateTime());
            }
        };
        // Deletes by key alone, because bind reads only getPId(). Every other field of the
        // Playlist passed in is ignored, and a pId that matches no row deletes nothing.
        this.deleteAdapter = new k_2(database) {
            public String e() {
                return "DELETE FROM `playlist` WHERE `pId` = ?";
            }

            @Override
            public void i(d2.k_2 statement, Object o) {
                bind(statement, (Playlist) o);
            }

            public void bind(d2.k_2 statement, Playlist entity) {
                statement.f0(1, entity.getPId());
            }
        };
        // Overwrites all six columns of the row whose pId matches. The SQL has seven placeholders
        // because pId appears both in SET and in WHERE.
        this.updateAdapter = new k_2(database) {
            public String e() {
                return "UPDATE OR ABORT `playlist` SET `pId` = ?,`title` = ?,`iconPath` = ?,`videoCount` = ?,`videoSize` = ?,`updateTime` = ? WHERE `pId` = ?";
            }

            @Override
            public void i(d2.k_2 statement, Object o) {
                bind(statement, (Playlist) o);
            }

            public void bind(d2.k_2 statement, Playlist entity) {
                statement.f0(1, entity.getPId());
                if (entity.getTitle() == null) {
                    statement.M0(2);
                } else {
                    statement.H(2, entity.getTitle());
                }

                if (entity.getIconPath() == null) {
                    statement.M0(3);
                } else {
                    statement.H(3, entity.getIconPath());
                }

                statement.f0(4, entity.getVideoCount());
                statement.f0(5, entity.getVideoSize());
                statement.f0(6, entity.getUpdateTime());
                // The WHERE placeholder gets the same getPId() value as position 1, so SET pId = ?
                // rewrites the key to its current value and the row keeps its id. A Playlist whose
                // pId matches no row changes nothing.
                statement.f0(7, entity.getPId());
            }
        };
        // Has two placeholders, the new title and then the pId, which updateTitle fills before
        // running it.
        this.updateTitleStatement = new G_2(database) {
            public String e() {
                return "UPDATE playlist SET title = ? WHERE pId = ?";
            }
        };
    }

    @Override
    public void insert(final Playlist playlist) {
        this.database.d();
        this.database.e();

        // D() runs only after j returns normally. If j throws, D() is skipped and control goes
        // straight to i() in the finally block.
        try {
            this.insertAdapter.j(playlist);
            this.database.D();
        } finally {
            this.database.i();
        }
    }

    /**
     * Uses the same d(), e(), j, D(), i() sequence as insert, but with the delete adapter.
     */
    @Override
    public void delete(Playlist playlist) {
        this.database.d();
        this.database.e();

        try {
            this.deleteAdapter.j(playlist);
            this.database.D();
        } finally {
            this.database.i();
        }
    }

    /**
     * Replaces every column from the object passed in. A Playlist read earlier and changed in one
     * field still rewrites the other five with whatever values it holds.
     */
    @Override
    public void update(Playlist playlist) {
        this.database.d();
        this.database.e();

        try {
            this.updateAdapter.j(playlist);
            this.database.D();
        } finally {
            this.database.i();
        }
    }

    @Override
    public List<Playlist> getAll() {
        // Returns the newest rows first: updateTime values 300, 100 and 200 come back in the order
        // 300, 200, 100.
        A_2 query = A_2.u("SELECT * FROM playlist order by updateTime desc", 0);

        this.database.d();
        Cursor cursor = a2.b_2.c(this.database, query, false, null);

        List playlists;
        try {
            // Column positions are resolved once by name before the loop, so the column order that
            // SELECT * produces does not matter.
            int pIdIndex = a2.a_2.e(cursor, "pId");
            int titleIndex = a2.a_2.e(cursor, "title");
            int iconPathIndex = a2.a_2.e(cursor, "iconPath");
            int videoCountIndex = a2.a_2.e(cursor, "videoCount");
            int videoSizeIndex = a2.a_2.e(cursor, "videoSize");
            int updateTimeIndex = a2.a_2.e(cursor, "updateTime");

            // The list is presized to the row count. An empty table gives an empty list, never
            // null.
            playlists = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                long pId = cursor.getLong(pIdIndex);
                // title and iconPath turn SQL NULL into Java null through isNull. The numeric
                // columns are read directly with no null check.
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                String iconPath = cursor.isNull(iconPathIndex) ? null : cursor.getString(iconPathIndex);
                int videoCount = cursor.getInt(videoCountIndex);
                long videoSize = cursor.getLong(videoSizeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                playlists.add(new Playlist(pId, title, iconPath, videoCount, videoSize, updateTime));
            }
        } finally {
            // The cursor is closed even when reading a row throws. B() is then called on the
            // query, which this method does not use again.
            cursor.close();
            query.B();
        }

        return playlists;
    }

    @Override
    public LiveData<List<Playlist>> observeAll() {
        // The query is created once and captured by the Callable, so every rerun of call() uses
        // the same object. Its B() is called from finalize() rather than after each run.
        final A_2 query = A_2.u("SELECT * FROM playlist order by updateTime desc", 0);
        return this.database.m().d(new String[]{"playlist"}, false, new Callable<List<? extends Playlist>>() {
            protected void finalize() {
                query.B();
            }

            public List<Playlist> call() {
                // Reads rows exactly as getAll does, but the finally block closes only the cursor
                // and leaves the shared query for later runs.
                Cursor cursor = a2.b_2.c(PlaylistDaoImpl.this.database, query, false, null);

                List playlists;
                try {
                    int pIdIndex = a2.a_2.e(cursor, "pId");
                    int titleIndex = a2.a_2.e(cursor, "title");
                    int iconPathIndex = a2.a_2.e(cursor, "iconPath");
                    int videoCountIndex = a2.a_2.e(cursor, "videoCount");
                    int videoSizeIndex = a2.a_2.e(cursor, "videoSize");
                    int updateTimeIndex = a2.a_2.e(cursor, "updateTime");

                    playlists = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        long pId = cursor.getLong(pIdIndex);
                        String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                        String iconPath = cursor.isNull(iconPathIndex) ? null : cursor.getString(iconPathIndex);
                        int videoCount = cursor.getInt(videoCountIndex);
                        long videoSize = cursor.getLong(videoSizeIndex);
                        long updateTime = cursor.getLong(updateTimeIndex);
                        playlists.add(new Playlist(pId, title, iconPath, videoCount, videoSize, updateTime));
                    }
                } finally {
                    cursor.close();
                }

                return playlists;
            }
        });
    }

    @Override
    public Playlist findById(final long pId) {
        // IN (?) with a single placeholder holds one value, so it matches just the given pId.
        final A_2 query = A_2.u("SELECT * FROM playlist WHERE pId IN (?)", 1);
        query.f0(1, pId);
        this.database.d();
        final Cursor cursor = a2.b_2.c(this.database, query, false, null);

        try {
            int pIdIndex = a2.a_2.e(cursor, "pId");
            int titleIndex = a2.a_2.e(cursor, "title");
            int iconPathIndex = a2.a_2.e(cursor, "iconPath");
            int videoCountIndex = a2.a_2.e(cursor, "videoCount");
            int videoSizeIndex = a2.a_2.e(cursor, "videoSize");
            int updateTimeIndex = a2.a_2.e(cursor, "updateTime");
            Playlist result = null;
            // Only the first row is read. When no row has that pId, moveToFirst returns false and
            // the method returns null.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(pIdIndex);
                String title = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                String iconPath = cursor.isNull(iconPathIndex) ? null : cursor.getString(iconPathIndex);
                int videoCount = cursor.getInt(videoCountIndex);
                long videoSize = cursor.getLong(videoSizeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                result = new Playlist(id, title, iconPath, videoCount, videoSize, updateTime);
            }

            return result;
        } finally {
            cursor.close();
            query.B();
        }
    }

    @Override
    public Playlist findByTitle(String title) {
        // SQLite's LIKE ignores ASCII case by default, so findByTitle("rock") can return a row
        // titled "Rock". Any % or _ inside title acts as a wildcard. LIMIT 1 with no ORDER BY
        // leaves it unspecified which row comes back when several match.
        A_2 query = A_2.u("SELECT * FROM playlist WHERE title LIKE ? LIMIT 1", 1);
        if (title == null) {
            query.M0(1);
        } else {
            query.H(1, title);
        }

        this.database.d();
        Cursor cursor = a2.b_2.c(this.database, query, false, null);

        try {
            int pIdIndex = a2.a_2.e(cursor, "pId");
            int titleIndex = a2.a_2.e(cursor, "title");
            int iconPathIndex = a2.a_2.e(cursor, "iconPath");
            int videoCountIndex = a2.a_2.e(cursor, "videoCount");
            int videoSizeIndex = a2.a_2.e(cursor, "videoSize");
            int updateTimeIndex = a2.a_2.e(cursor, "updateTime");
            Playlist result = null;
            if (cursor.moveToFirst()) {
                long pId = cursor.getLong(pIdIndex);
                // The title stored in the row, which may differ in case from the argument, is the
                // one put into the returned Playlist.
                String playlistTitle = cursor.isNull(titleIndex) ? null : cursor.getString(titleIndex);
                String iconPath = cursor.isNull(iconPathIndex) ? null : cursor.getString(iconPathIndex);
                int videoCount = cursor.getInt(videoCountIndex);
                long videoSize = cursor.getLong(videoSizeIndex);
                long updateTime = cursor.getLong(updateTimeIndex);
                result = new Playlist(pId, playlistTitle, iconPath, videoCount, videoSize, updateTime);
            }

            return result;
        } finally {
            cursor.close();
            query.B();
        }
    }

    /**
     * Returns the raw shared Collections.EMPTY_LIST. It is immutable, so calling add on the result
     * throws UnsupportedOperationException.
     */
    public static List<?> emptyList() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public void updateTitle(long pId, String title) {
        this.database.d();
        // Unlike the adapter writes, the placeholders here are filled before e() is called,
        // between d() and e().
        d2.k_2 statement = this.updateTitleStatement.b();
        if (title == null) {
            statement.M0(1);
        } else {
            statement.H(1, title);
        }

        statement.f0(2, pId);
        this.database.e();

        try {
            // D() runs only if L() returns normally. In the finally block, i() and then
            // h(statement) run whether or not L() throws.
            statement.L();
            this.database.D();
        } finally {
            this.database.i();
            this.updateTitleStatement.h(statement);
        }
    }
}
