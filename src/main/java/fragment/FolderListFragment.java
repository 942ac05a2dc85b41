/*
 * Lists the folders that hold songs. A tap hands the row's fields 0 and 1 to AlbumDetailLauncher
 * to open that folder's songs.
 */
package fragment;

import android.content.Context;

import java.util.List;

import music.playlist.picker.AlbumDetailLauncher;
import repository.PlaylistRepository;

/** The folders tab; a folder opens its songs. */
public class FolderListFragment extends GroupPageFragment {
    @Override
    protected List load(Context context) {
        return PlaylistRepository.getFolders(context);
    }

    @Override
    protected void onItemClick(int position) {
        AlbumDetailLauncher.launch(getActivity(), null, item(position)[0], item(position)[1], false);
    }
}
