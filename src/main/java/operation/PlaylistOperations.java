package operation;

import java.util.List;

/** Long-running operations on tracks and playlists report through this. */
public class PlaylistOperations {
    public interface Callback {
        void onStart();

        void onComplete(List paths);

        void onProgress(int idCount, int filePaths, long reason);
    }
}
