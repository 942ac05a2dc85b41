package fragment;

import android.content.Context;

import java.util.List;

import repository.PlaylistRepository;

/** The favourites tab, in the favourites sort order. */
public class FavoritesFragment extends TrackPageFragment {
    @Override
    protected List load(Context context) {
        // Runs on the page's single load thread, never on the main thread.
        return PlaylistRepository.getFavoriteTracks(context);
    }
}
