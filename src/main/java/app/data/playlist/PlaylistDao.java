/*
 * Declares the playlist storage operations: insert, delete, full update, read all once or as
 * LiveData, look up by id or by title, and change only the title.
 */
package app.data.playlist;

import androidx.lifecycle.LiveData;

import app.data.entity.Playlist;

import java.util.List;

public interface PlaylistDao {

    void insert(Playlist playlist);

    void delete(Playlist playlist);

    void update(Playlist playlist);

    List<Playlist> getAll();

    LiveData<List<Playlist>> observeAll();

    Playlist findById(long pId);

    void updateTitle(long pId, String title);

    Playlist findByTitle(String title);
}
