/*
 * Holds one album row as getAlbums reads it: id, name, artist and song count, all fixed at
 * construction. The id is the key AlbumDetailLauncher passes on to list that album's songs.
 */
package model;

/** One album of the music library, read from MediaStore. */
public class AlbumItem {
    private final long id;
    private final String name;
    private final String artist;
    private final int songCount;

    public AlbumItem(long id, String name, String artist, int songCount) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public int getSongCount() {
        return songCount;
    }
}
