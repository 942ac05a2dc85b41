package events;

import model.TrackItem;

/** Told by MusicService when a song starts and when one ends. */
public interface SongEventListener {
    void onSongStarted(TrackItem song);

    /**
     * Receives the song that ended.
     */
    void onSongCompleted(TrackItem song);
}
