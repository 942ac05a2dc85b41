/*
 * Declares a source that lists all playlists and deletes one by id.
 */
package app.data.playlist;

import java.util.List;

public interface PlaylistSource {

    List getAllPlaylists();

    void deleteById(final long id);
}
