/*
 * Immutable pair of a playlist's database row id and its name, as getPlaylists reads them.
 */
package model;

/** One of the app's own playlists. */
public class PlaylistItem {
    private final long id;
    private final String name;

    public PlaylistItem(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
