/*
 * Supplies the library's tab pages to a ViewPager. setTitles fixes how many tabs exist, getItem
 * makes the fragment for each position, and setPrimaryItem records which page is showing so
 * callers can reach it through getCurrentFragment.
 */
package pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fragment.ArtistListFragment;
import fragment.ComposerListFragment;
import fragment.FavoritesFragment;
import fragment.FolderListFragment;
import fragment.PlaylistListFragment;
import fragment.SongListFragment;
import music.playlist.picker.AlbumListFragment;
import music.playlist.picker.TracksFragment;

/** The library tabs: songs, tracks, artists, albums, composers, folders, playlists, favourites. */
public class PagerAdapter extends FragmentPagerAdapter {
    /**
     * Empty until setTitles runs, so the pager shows no pages before then, and only eight titles
     * reach every tab.
     */
    private String[] titles = new String[0];
    private Fragment current;

    public PagerAdapter(FragmentManager fm) {
        // Only the visible page is moved to resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    public Fragment getCurrentFragment() {
        return current;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 7 and up all make a FavoritesFragment.
        switch (position) {
            case 0: return new SongListFragment();
            case 1: return new TracksFragment();
            case 2: return new ArtistListFragment();
            case 3: return new AlbumListFragment();
            case 4: return new ComposerListFragment();
            case 5: return new FolderListFragment();
            case 6: return new PlaylistListFragment();
            default: return new FavoritesFragment();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Null until the pager first sets a primary page.
        current = (Fragment) object;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
