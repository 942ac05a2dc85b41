/*
 * Shows the device's albums in a two-column grid or a single-column list and keeps the display
 * current while the view exists. onCreateView restores the saved view mode, binds the views,
 * starts a LoadAlbumsTask and registers a broadcast receiver. The task loads albums off the main
 * thread and passes them to showAlbums, which fills the shared albums list; refreshList then
 * creates the adapter if there is none and attaches it with the matching layout manager. Item
 * clicks open an album through the ad callback, and child clicks open a popup menu whose choices
 * return through the TrackEventListener methods. onDestroyView unregisters the receiver and
 * cancels any load.
 */
package music.playlist.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import fenvaro.music.player.R;
import fenvaro.music.player.adapter.AlbumAdapter;
import fenvaro.music.player.widget.WrapContentLinearLayoutManager;
import fenvaro.music.player.widget.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import listener.TrackEventListener;

import model.AlbumItem;
import model.TrackItem;

import playback.AdManager;
import playback.PlaybackController;

import menu.AlbumPopupMenu;

import util.AppUtils;
import util.EqualizerSettings;
import util.NotificationHelper;

import decoration.ListDividerDecoration;

import repository.PlaylistRepository;

public class AlbumListFragment extends BaseFragment implements TrackEventListener {
    FastScrollRecyclerView recyclerView;
    ProgressBar loadingBar;
    /**
     * Raw list that the adapter is built on; after the first load showAlbums refills it in place,
     * so an existing adapter sees new data without being rebuilt.
     */
    private List albums;
    private BaseQuickAdapter adapter;
    private View emptyView;
    private View rootView;
    private LoadAlbumsTask loadTask;
    private ArtworkReceiver artworkReceiver;
    /**
     * 1 selects the linear list layout; any other value selects the two-column grid.
     */
    private int viewMode = 0;


    /**
     * The album is taken at the click and opens from the callback passed to runAfterAd, not
     * directly on click.
     */
    private final BaseQuickAdapter.OnItemClickListener itemClickListener = (itemAdapter, view, position) -> {
        AlbumItem album = (AlbumItem) albums.get(position);
        AdManager.getInstance().runAfterAd(getActivity(), () -> openAlbum(album));
    };
    private final BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = (itemAdapter, view, position) -> showItemMenu(itemAdapter, view, position);

    /**
     * Does nothing until both the view and the adapter exist. Listeners and the adapter are
     * reattached on every call because changeViewMode builds a new adapter each time.
     */
    private void applyLayoutManager(int viewMode) {
        if (recyclerView != null && adapter != null) {
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setOnItemChildClickListener(itemChildClickListener);
            recyclerView.setAdapter(adapter);
            if (viewMode == 1) {
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
                // Adds the divider only when no decoration is present, so repeated calls in list
                // mode never stack dividers.
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                setupGrid(getActivity(), recyclerView, albums);
                try {
                    // Remove item decorations left over from list mode
                    int decorationCount = recyclerView.getItemDecorationCount();
                    // Walks from the last index down, so each removal leaves the indices still to
                    // be visited unchanged.
                    for (int i = decorationCount - 1; i >= 0; i--) {
                        recyclerView.removeItemDecorationAt(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void prepareHeader() {
    }

    /**
     * Always reloads with the progress bar shown.
     */
    private void reloadAlbums() {
        fetchAlbums(true);
    }

    /**
     * Android 13 and later take an explicit export flag when registering a receiver; older
     * releases use the two-argument form.
     */
    private void registerArtworkReceiver() {
        artworkReceiver = new ArtworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("album_artwork_item_notify");
        filter.addAction("android.intent.action.ui.state.action");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(artworkReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(artworkReceiver, filter);
            }
        }
    }


    private class ArtworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("album_artwork_item_notify")) {
                if (adapter == null) {
                    return;
                }
                int position = intent.getIntExtra("artwork_position", -1);
                if (position >= 0) {
                    // The broadcast carries a data index, and header rows come first in the
                    // adapter; with one header, artwork position 4 refreshes adapter row 5.
                    // Negative or missing positions are ignored.
                    adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                }
            } else if (intent.getAction().equals("android.intent.action.ui.state.action")) {
                if (adapter == null || recyclerView == null) {
                    return;
                }
                // dataLoaded is cleared here and set true again when the new load finishes.
                dataLoaded = false;
                fetchAlbums(true);
            }
        }
    }

    private void bindViews() {
        if (rootView != null) {
            recyclerView = rootView.findViewById(R.id.recycler_view);
            loadingBar = rootView.findViewById(R.id.loading_bar);
            emptyView = rootView.findViewById(R.id.empty_view_frame);
            TextView title = rootView.findViewById(R.id.text_title);
            title.setText(AppUtils.getString(R.string.im_sal_album));
        }
    }

    /**
     * The item layout depends on the mode, so switching modes needs a new adapter rather than a
     * new layout manager alone.
     */
    private void createAdapter(int viewMode) {
        adapter = null;
        int layoutRes = R.layout.im_fragment_sal_album_list_item;
        if (viewMode == 1) {
            layoutRes = R.layout.im_fragment_sal_album_list_list_item;
        }
        adapter = new AlbumAdapter(layoutRes, albums, viewMode);
        adapter.isFirstOnly(false);
        adapter.setHasStableIds(true);
    }

    private void openAlbum(AlbumItem album) {
        AlbumDetailLauncher.launch(getActivity(), null, album);
    }

    private void showItemMenu(BaseQuickAdapter itemAdapter, View view, int position) {
        if (itemAdapter.getItem(position) != null) {
            // Passing this as the listener routes the menu's actions back to the
            // TrackEventListener callbacks in this class.
            AlbumPopupMenu popupMenu = new AlbumPopupMenu(getActivity(), 3, view);
            popupMenu.setItem(((AlbumItem) itemAdapter.getItem(position)).getId(), position, ((AlbumItem) itemAdapter.getItem(position)).getName());
            popupMenu.setListener(this);
            popupMenu.show();
        }
    }

    /**
     * Keeps an existing adapter; new data reaches it because showAlbums mutates the same list it
     * was built with.
     */
    private void refreshList() {
        if (adapter == null) {
            createAdapter(viewMode);
        }
        applyLayoutManager(viewMode);
    }

    /**
     * The new mode is stored and persisted only when albums are already loaded; otherwise this
     * only reloads, and viewMode stays as it was.
     */
    private void changeViewMode(int viewMode) {
        if (albums != null) {
            this.viewMode = viewMode;
            EqualizerSettings.getInstance(getActivity()).setAlbumViewMode(this.viewMode);
            createAdapter(this.viewMode);
            applyLayoutManager(this.viewMode);
        } else {
            fetchAlbums(true);
        }
    }

    /**
     * A non-empty result is copied into the existing list or adopted as the list on first load. A
     * null or empty result clears the list, drops header views and refreshes the adapter if one
     * exists; the empty view is shown either way.
     */
    private void showAlbums(List albumList) {
        if (albumList != null && albumList.size() > 0) {
            if (albums != null) {
                albums.clear();
                albums.addAll(albumList);
            } else {
                albums = albumList;
            }
            refreshList();
            emptyView.setVisibility(View.GONE);
        } else {
            if (albums != null) {
                albums.clear();
                if (adapter != null) {
                    adapter.removeAllHeaderView();
                    adapter.notifyDataSetChanged();
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void fetchAlbums(boolean showProgress) {
        // Only a task in the RUNNING state is cancelled before the new one starts.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadAlbumsTask(this, showProgress);
        // Each call runs the task on a newly created cached thread pool.
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void setupViews() {
        bindViews();
        reloadAlbums();
    }

    public void setViewMode(int viewMode) {
        // Ignored before the list is set up, and when the requested mode matches the current one.
        if (adapter == null || recyclerView == null || viewMode == this.viewMode) {
            return;
        }
        changeViewMode(viewMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before setupViews so the first adapter is built with the saved mode.
        viewMode = EqualizerSettings.getInstance(getActivity()).getAlbumViewMode();
        rootView = inflater.inflate(R.layout.im_fragment_sal_album, null);
        setupViews();
        prepareHeader();
        registerArtworkReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (artworkReceiver != null) {
            // Unregistering here stops broadcasts from reaching a fragment whose views are gone;
            // cancelling the task keeps stale results from being delivered.
            getActivity().unregisterReceiver(artworkReceiver);
            artworkReceiver = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onTrackUpdated(TrackItem track) {
        PlaybackController.updateSongInfo(getActivity(), track);
        fetchAlbums(true);
        if (getActivity() != null)
            getActivity().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.detail_update_page")
                    .setPackage(AppUtils.getContext().getPackageName()));
        if (track != null && PlaybackController.getCurrentSong() != null && track.getId() == PlaybackController.getCurrentSong().getId()) {
            if (getActivity() != null) {
                AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.notify_notification")
                        .setPackage(AppUtils.getContext().getPackageName()));
                AppUtils.getContext().sendBroadcast(new Intent("update_widget")
                        .setPackage(AppUtils.getContext().getPackageName()));
            }
        }
    }

    @Override
    public void onTrackAction(long albumId, int position) {
        // Forwards the album id and position from the popup to NotificationHelper.playAlbum.
        NotificationHelper.playAlbum(getActivity(), albumId, position, 3);
    }

    @Override
    public void onTrackChanged(int id, long trackId, int menuAction, String title) {
        // Forwards the id and track id to NotificationHelper.updateAdapter along with this
        // fragment's adapter.
        NotificationHelper.updateAdapter(adapter, id, trackId);
    }

    @Override
    public void onTrackDeleted(long id) {
        PlaybackController.deleteSong(AppUtils.getContext(), id);
    }

    @Override
    public void onTrackMenuAction(int menuId, long trackId, int menuAction, String title) {
        NotificationHelper.addToPlaylist(getActivity(), menuId, trackId, menuAction, title);
    }

    /**
     * Holds the fragment weakly so a pending load does not keep it alive; each stage fetches it
     * again and stops if it is gone.
     */
    private static class LoadAlbumsTask extends AsyncTask<Void, Void, List> {
        private final WeakReference fragmentRef;
        private final boolean showProgress;

        public LoadAlbumsTask(AlbumListFragment fragment, boolean showProgress) {
            this.showProgress = showProgress;
            this.fragmentRef = new WeakReference(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlbumListFragment albumFragment = (AlbumListFragment) fragmentRef.get();
            if (albumFragment == null) {
                return;
            }
            if (albumFragment.loadingBar != null && showProgress) {
                albumFragment.loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List doInBackground(Void... voids) {
            AlbumListFragment fragment = (AlbumListFragment) fragmentRef.get();
            // When the fragment has already been released, the result is an empty list, which
            // showAlbums would treat as no albums.
            List list = new ArrayList();
            if (fragment != null) {
                list = PlaylistRepository.getAlbums(AppUtils.getContext());
                fragment.prepareTracks(list);
            }
            if (showProgress) {
                // Runs on the background thread and adds a fixed 200 ms before delivery, so a
                // shown progress bar stays visible at least that long.
                SystemClock.sleep(200);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            // Results of a cancelled task are dropped so they cannot overwrite the results of a
            // newer load.
            if (isCancelled()) {
                return;
            }
            AlbumListFragment fragment = (AlbumListFragment) fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.loadingBar != null && showProgress) {
                fragment.loadingBar.setVisibility(View.GONE);
            }
            // dataLoaded is set before showAlbums runs, even when the result is empty.
            fragment.dataLoaded = true;
            fragment.showAlbums(list);
        }
    }
}
