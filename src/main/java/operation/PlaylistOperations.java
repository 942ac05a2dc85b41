/*
 * Holds the Callback that deleteTracks drives: onStart, then onProgress per song, then onComplete
 * with the paths.
 */
package operation;

import java.util.List;

/** Long-running library operations report through this. */
public final class PlaylistOperations {
    private PlaylistOperations() {
    }

    public interface Callback {
        void onStart();

        void onComplete(List paths);

        void onProgress(int done, int total, long id);
    }
}
