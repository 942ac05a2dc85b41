/*
 * Carries one song's MediaStore columns, filled by queryTracks in the order of its constructor's
 * parameters. Title, artist and album can be edited in place before updateTrack writes them back.
 */
package model;

/** One song of the music library, read from MediaStore. Two items are equal when their ids are. */
public class TrackItem {
    private long id;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String path;
    private long duration;
    private int year;
    /**
     * No constructor sets it, so it stays null until setCoverPath.
     */
    private String coverPath;
    private boolean selected;

    /**
     * Leaves every field at its default: id 0 and null strings.
     */
    public TrackItem() {
    }

    public TrackItem(long id, String title, String artist, String album, long albumId, String path,
                     long duration, int year) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumId = albumId;
        this.path = path;
        this.duration = duration;
        this.year = year;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public int getYear() {
        return year;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so a renamed or selected item still equals the original, and
        // List.contains or remove finds it by id.
        return o instanceof TrackItem && ((TrackItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, so equal items share a hash as HashSet and HashMap require.
        return Long.hashCode(id);
    }
}
