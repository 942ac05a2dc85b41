package callback;

import java.util.Timer;
import java.util.TimerTask;

/** Keeps the progress timer PlaybackController.startProgressTimer starts, so it can cancel it. */
public interface ProgressTimerHost {
    /**
     * Timer and task come together, so the host can cancel both and stop the progress updates.
     */
    void setProgressTimer(Timer timer, TimerTask task);
}
