/*
 * Builds a three-item popup for an album. setItem says which album before show. Play and
 * add-to-playlist go to the listener. Delete looks up the album's songs and hands their ids to
 * TrackPopupMenu.delete, so deleting an album deletes each of its songs.
 */
package menu;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

import fenvaro.music.player.R;
import listener.TrackEventListener;
import model.TrackItem;
import repository.PlaylistRepository;

/** The menu of one album: play it, add it to a playlist, or delete its songs from the device. */
public class AlbumPopupMenu {
    private final Activity activity;
    private final int source;
    private final View anchor;
    private long albumId;
    private int position;
    private String name;
    private TrackEventListener listener;

    public AlbumPopupMenu(Activity activity, int source, View anchor) {
        this.activity = activity;
        this.source = source;
        this.anchor = anchor;
    }

    public void setItem(long albumId, int position, String name) {
        this.albumId = albumId;
        this.position = position;
        this.name = name;
    }

    public void setListener(TrackEventListener listener) {
        this.listener = listener;
    }

    public void show() {
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        // Item ids 0, 1 and 2 are matched in the click listener, and any id other than 0 or 1 goes
        // to delete.
        menu.add(0, 0, 0, R.string.lib_play);
        menu.add(0, 1, 1, R.string.add_to_playlist);
        menu.add(0, 2, 2, R.string.lib_delete);
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 0) {
                // The list position goes in as the type argument, which for an album stands for
                // its position.
                listener.onTrackAction(albumId, position);
            } else if (item.getItemId() == 1) {
                // The position goes as the action and the source as the type.
                listener.onTrackMenuAction(position, albumId, source, name);
            } else {
                // The album's songs are read on the click, on the main thread, just before the
                // delete.
                List<TrackItem> tracks = PlaylistRepository.getAlbumTracks(activity, albumId);
                long[] ids = new long[tracks.size()];
                for (int i = 0; i < ids.length; i++) ids[i] = tracks.get(i).getId();
                TrackPopupMenu.delete(activity, ids, listener);
            }
            return true;
        });
        popup.show();
    }
}
