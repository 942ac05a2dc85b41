package listener;

/** Told when the play queue is loaded or changes. */
public interface QueueListener {
    /**
     * onQueueLoaded is for the queue's load; onListChanged is for later changes to it.
     */
    void onQueueLoaded();

    void onListChanged();
}
