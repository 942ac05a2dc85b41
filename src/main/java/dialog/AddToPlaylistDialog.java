/*
 * Adds songs to a playlist. newInstance stores the song ids in the fragment's arguments.
 * onCreateDialog lists the app's playlists followed by one "new playlist" entry. A tap on a
 * playlist calls addTo with that playlist's id. The last entry opens askName, which creates a
 * playlist from the typed name and then calls addTo. addTo shows a toast based on the count added
 * and sends a broadcast inside the app.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import fenvaro.music.player.R;
import model.PlaylistItem;
import repository.PlaylistRepository;
import util.ToastUtils;

/** Lets the user pick one of the app's playlists, or name a new one, and adds the songs to it. */
public class AddToPlaylistDialog extends DialogFragment {
    /**
     * The ids are kept in the arguments Bundle so they are still there when the fragment is
     * recreated.
     */
    public static AddToPlaylistDialog newInstance(long[] ids) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray("ids", ids);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long[] ids = requireArguments().getLongArray("ids");
        Context context = requireContext();
        List<PlaylistItem> playlists = PlaylistRepository.getPlaylists(context);
        // There is one slot more than there are playlists. With 3 playlists, names has 4 entries
        // and index 3 is the new-playlist entry.
        String[] names = new String[playlists.size() + 1];
        for (int i = 0; i < playlists.size(); i++) {
            names[i] = playlists.get(i).getName();
        }
        names[playlists.size()] = getString(R.string.new_playlist);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.add_to_playlist)
                .setItems(names, (dialog, which) -> {
                    // which is below the playlist count for an existing playlist; which equal to
                    // the count is the new-playlist entry.
                    if (which < playlists.size()) {
                        addTo(context, ids, playlists.get(which).getId());
                    } else {
                        askName(context, ids);
                    }
                })
                .create();
    }

    /**
     * This dialog is built straight on the context, not as a fragment, so it is not restored after
     * recreation.
     */
    private static void askName(Context context, long[] ids) {
        EditText name = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.new_playlist)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // An empty name creates nothing and the dialog simply closes. A name of only
                    // spaces has length above zero and is accepted.
                    if (name.getText().length() > 0) {
                        addTo(context, ids, PlaylistRepository.createPlaylist(context, name.getText().toString()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void addTo(Context context, long[] ids, long playlistId) {
        int added = PlaylistRepository.addTracksToPlaylist(context, ids, playlistId);
        // A count of zero from addTracksToPlaylist shows the already-in-playlist message; any
        // positive count shows the added message.
        ToastUtils.show(context, added > 0 ? R.string.added_to_playlist : R.string.already_in_playlist);
        // setPackage limits delivery to this app's receivers for that action.
        context.sendBroadcast(new android.content.Intent("android.intent.action.ui.playlist.fragment.action").setPackage(context.getPackageName()));
    }
}
