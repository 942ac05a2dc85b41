package fragment;

import android.content.Context;

import java.util.List;

import repository.PlaylistRepository;

/** The songs of one genre (argument "genre_id"), in the genre detail sort order. */
public class GenreDetailFragment extends TrackPageFragment {
    @Override
    protected List load(Context context) {
        // Needs arguments set before the view is created; a missing "genre_id" reads as 0,
        // getLong's default.
        return PlaylistRepository.getGenreTracks(context, getArguments().getLong("genre_id"));
    }
}
