package fragment;

import android.content.Context;

import java.util.List;

import repository.PlaylistRepository;

/** The songs tab: every song by title. */
public class SongListFragment extends TrackPageFragment {
    @Override
    protected List load(Context context) {
        // No selection and no arguments, so every song, ordered by the title_key column.
        return PlaylistRepository.queryTracks(context, null, null, "title_key");
    }
}
