/*
 * Joins the queue, shuffle and repeat callbacks with service connection and playback state events
 * in one listener.
 */
package listener;

/** Told by MusicService of playback changes. */
public interface PlaybackListener extends QueueListener, ShuffleCallback {
    void onServiceConnected();

    void onServiceDisconnected();

    void onMetaChanged(boolean notifyHasChanged);

    void onPlayStateChanged();

    void onPrepared();

    void onExit();
}
