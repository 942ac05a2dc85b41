package listener;

/** Changes of the play queue. */
public interface QueueListener {
    void onQueueLoaded();

    void onListChanged();
}
