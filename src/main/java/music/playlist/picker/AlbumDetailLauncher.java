/*
 * Opens a song list page for one album or one folder. Each launch overload packs its key into a
 * Bundle, and open adds the title and pushes an AlbumTracksFragment onto the back stack. The
 * fragment's load reads the same keys back to choose which PlaylistRepository query fills it.
 */
package music.playlist.picker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import fenvaro.music.player.R;
import fragment.TrackPageFragment;
import model.AlbumItem;
import repository.PlaylistRepository;

/** Opens the songs of an album, or of a folder, as a detail page over the library's tabs. */
public class AlbumDetailLauncher {
    public static void launch(Activity activity, View sharedView, AlbumItem album) {
        Bundle args = new Bundle();
        // Album pages are keyed by "album_id"; load falls back to that key only when no "path" is
        // present.
        args.putLong("album_id", album.getId());
        open(activity, args, album.getName());
    }

    public static void launch(Activity activity, View sharedView, String path, String title, boolean slider) {
        Bundle args = new Bundle();
        args.putString("path", path);
        open(activity, args, title);
    }

    private static void open(Activity activity, Bundle args, String title) {
        args.putString("title", title);
        AlbumTracksFragment page = new AlbumTracksFragment();
        // The activity must be a FragmentActivity, or the cast fails; addToBackStack lets Back
        // remove the page.
        page.setArguments(args);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, page).addToBackStack(null).commit();
    }

    /** The songs of the album (argument "album_id") or the folder (argument "path"). */
    public static class AlbumTracksFragment extends TrackPageFragment {
        @Override
        protected List load(Context context) {
            String path = getArguments().getString("path");
            // A path wins over an album id; with neither set, getLong returns 0.
            return path != null ? PlaylistRepository.getFolderTracks(context, path)
                    : PlaylistRepository.getAlbumTracks(context, getArguments().getLong("album_id"));
        }
    }
}
