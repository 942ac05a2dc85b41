package listener;

/** Playback events that PlaybackController hands to the screens added with addListener. */
public interface PlaybackListener {
    void onMetaChanged(boolean notifyHasChanged);

    void onPlayStateChanged();

    void onPrepared();

    void onServiceConnected();

    void onServiceDisconnected();

    void onExit();
}
