/*
 * Builds and shows a PopupMenu for one song row and routes each pick. Queueing, the playlist
 * picker and deletion go out through the TrackEventListener, renaming runs a dialog here, and
 * removal from a playlist is done here directly and announced by broadcast. The caller creates the
 * menu, then calls setData, setListener and, on playlist pages, setPlaylistId before show. The
 * click handler reads those fields when an item is picked, not when the menu is built.
 */
package menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.List;

import fenvaro.music.player.R;
import database.TrackRepository;
import listener.TrackEventListener;
import model.TrackItem;
import operation.PlaylistOperations;
import repository.PlaylistRepository;
import util.NotificationHelper;

/**
 * The menu of one track row: add to queue, add to playlist, rename, and delete from the device; on a
 * playlist page (source 7; playlist 1000 is top rated) remove from the playlist instead of delete. Each
 * choice goes to the page's TrackEventListener.
 */
public class TrackPopupMenu {
    private final Activity activity;
    private final int source;
    private final View anchor;
    /**
     * Set by setData from the page's list, so a rename edits the very object that list holds.
     */
    private TrackItem track;
    private int position;
    /**
     * Read only by the remove choice, and stays 0 unless setPlaylistId was called.
     */
    private long playlistId;
    private TrackEventListener listener;

    public TrackPopupMenu(Activity activity, int source, View anchor) {
        this.activity = activity;
        this.source = source;
        this.anchor = anchor;
    }

    /**
     * position must be a valid index of tracks and the element there must be a TrackItem, or get
     * or the cast throws.
     */
    public void setData(int position, List tracks) {
        this.position = position;
        track = (TrackItem) tracks.get(position);
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setListener(TrackEventListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Both source 7 and source 8 count as playlist pages here, and either one swaps the fourth
        // item from delete (id 3) to remove.
        boolean playlist = source == 7 || source == 8;
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        menu.add(0, NotificationHelper.ACTION_QUEUE, 0, R.string.lib_add_to_queue);
        menu.add(0, 1, 1, R.string.add_to_playlist);
        menu.add(0, 2, 2, R.string.lib_rename);
        menu.add(0, playlist ? NotificationHelper.ACTION_REMOVE : 3, 3, playlist ? R.string.lib_remove : R.string.lib_delete);
        popup.setOnMenuItemClickListener(item -> {
            // Case labels are compile-time constants and must differ, so NotificationHelper's two
            // ids cannot equal 1 or 2; the delete item's id 3 falls to default.
            switch (item.getItemId()) {
                case NotificationHelper.ACTION_QUEUE:
                    listener.onTrackAction(track.getId(), item.getItemId());
                    break;
                case NotificationHelper.ACTION_REMOVE:
                    // Playlist 1000 is removed through TrackRepository; every other id goes to the
                    // app's playlist table via PlaylistRepository.
                    if (playlistId == 1000) TrackRepository.getInstance(activity).remove(track.getId());
                    else PlaylistRepository.removeFromPlaylist(activity, new long[]{track.getId()}, playlistId);
                    // setPackage keeps the broadcast inside this app, and the listener is not
                    // called on this path.
                    activity.sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.playlist_detail_remove_notify")
                            .setPackage(activity.getPackageName()));
                    break;
                case 1:
                    listener.onTrackMenuAction(position, track.getId(), source, track.getTitle());
                    break;
                case 2:
                    rename();
                    break;
                default:
                    delete(activity, new long[]{track.getId()}, listener);
                    break;
            }
            return true;
        });
        popup.show();
    }

    private void rename() {
        EditText input = new EditText(activity);
        input.setText(track.getTitle());
        new AlertDialog.Builder(activity).setTitle(R.string.lib_rename).setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The title is changed on the shared item first, because updateTrack writes
                    // the item's current title, artist and album.
                    track.setTitle(input.getText().toString());
                    PlaylistRepository.updateTrack(activity, track);
                    listener.onTrackUpdated(track);
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Deletes the songs from the device, then lets the page drop them from the queue and lists. */
    static void delete(Activity activity, long[] ids, TrackEventListener listener) {
        // Only onComplete acts. When the system first asks the user's consent, it runs later from
        // PlaylistRepository.handleActivityResult, and not at all if consent is refused.
        PlaylistRepository.deleteTracks(activity, ids, new PlaylistOperations.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(List paths) {
                // Reports every requested id, whatever paths were actually reached.
                for (long id : ids) listener.onTrackDeleted(id);
            }

            @Override
            public void onProgress(int done, int total, long id) {
            }
        });
    }
}
