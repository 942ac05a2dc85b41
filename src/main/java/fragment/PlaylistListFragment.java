/*
 * Lists the playlists with a fixed top-rated row first, and a tap opens that playlist's songs in
 * TrackListFragment.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import fenvaro.music.player.R;
import model.PlaylistItem;
import music.playlist.picker.TrackListFragment;
import repository.PlaylistRepository;

/** The playlists tab: top rated (id 1000) and the app's playlists; one opens its songs. */
public class PlaylistListFragment extends GroupPageFragment {
    @Override
    protected List load(Context context) {
        List<String[]> rows = new ArrayList<>();
        // The top-rated row always comes first, with key 1000. The app's playlists follow under
        // their own ids. All rows here have an empty info line.
        rows.add(new String[]{"1000", context.getString(R.string.lib_top_rated), ""});
        for (PlaylistItem playlist : PlaylistRepository.getPlaylists(context)) {
            rows.add(new String[]{String.valueOf(playlist.getId()), playlist.getName(), ""});
        }
        return rows;
    }

    @Override
    protected void onItemClick(int position) {
        Bundle args = new Bundle();
        // The key text goes back to a long. The top-rated row passes 1000 this way, like any
        // playlist.
        args.putLong("playlist_id", Long.parseLong(item(position)[0]));
        args.putString("playlist_name", item(position)[1]);
        args.putBoolean("playlist_animation", true);
        TrackListFragment page = new TrackListFragment();
        page.setArguments(args);
        openDetail(page);
    }
}
