/*
 * Lists the artists, and a tap opens that artist's songs in ArtistDetailFragment.
 */
package fragment;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import music.playlist.picker.ArtistDetailFragment;
import repository.PlaylistRepository;

/** The artists tab; an artist opens its songs. */
public class ArtistListFragment extends GroupPageFragment {
    @Override
    protected List load(Context context) {
        return PlaylistRepository.getArtists(context);
    }

    @Override
    protected void onItemClick(int position) {
        Bundle args = new Bundle();
        // Row field 0 holds the artist id as text and is parsed back to a long. Field 1, the name,
        // goes along as artist_title.
        args.putLong("artist_id", Long.parseLong(item(position)[0]));
        args.putString("artist_title", item(position)[1]);
        ArtistDetailFragment page = new ArtistDetailFragment();
        page.setArguments(args);
        openDetail(page);
    }
}
