/*
 * Lets the user pick tracks from the whole library and add them to one playlist, given by id and
 * name in the arguments. onCreateView binds the views and starts a background TrackLoadTask, which
 * fetches all tracks and the playlist's tracks; the result comes back on the main thread to
 * applyLoadedTracks, which fills the shared tracks list and builds the adapter. The picked set
 * lives in PlaybackController, so the adapter, the broadcast receiver, the add button and the
 * select-all icon all read that same state. Cancel, back press and view destruction clear that set
 * and turn shuffle off, as does a successful add while the fragment is attached.
 */
package music.playlist.picker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import listener.TrackEventListener;

import fenvaro.music.player.R;
import fenvaro.music.player.adapter.TrackAdapter;
import fenvaro.music.player.widget.WrapContentLinearLayoutManager;

import repository.PlaylistRepository;

import listener.PlaylistEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import model.TrackItem;

import playback.PlaybackController;

import util.AppUtils;
import util.ToastUtils;

/**
 * Screen for picking tracks to add to one playlist. The playback queue doubles as the pick set:
 * addSelectedToPlaylist reads PlaybackController.getSelectedTracks(), so the queue is cleared whenever
 * this screen closes.
 */
public class AddToPlaylistFragment extends BaseFragment implements TrackEventListener, PlaylistEventListener {
    RecyclerView recyclerView;
    private TextView addButton; // 添加按钮
    private ImageView selectAllIcon;
    /**
     * Shared with the adapter: createAdapter passes this list, and later loads clear and refill it
     * in place, so the adapter keeps seeing the same object.
     */
    public List tracks;
    public TrackAdapter trackAdapter;
    private ImageView cancelButton;
    ProgressBar progressBar;
    private View rootView;
    private LinearLayout emptyLayout;
    private TextView titleView;
    /**
     * Library tracks already in the playlist, set by intersectTracks on the loader's background
     * thread; it starts empty so updateSelectAllState can call contains before any load finishes.
     */
    private List tracksInPlaylist = new ArrayList();

    /**
     * Only one load is tracked at a time: startLoadTask replaces it and onDestroyView cancels it.
     */
    private TrackLoadTask loadTask;
    private UpdateReceiver updateReceiver;

    private long playlistId;
    private String playlistName;

    private int layoutType = 1; // 样式类型:1 为列表，其他为方格

    /**
     * Returns without doing anything while the view or adapter is missing, as before the first
     * non-empty load. Otherwise it wires the adapter's click listeners and this fragment as its
     * listener, then picks the layout manager. In grid mode (two columns) existing item
     * decorations are removed, and any exception from that is only logged.
     */
    private void setupRecyclerView(int type) {
        if (recyclerView == null || trackAdapter == null) {
            return;
        }

        trackAdapter.setOnItemClickListener(itemClickListener);
        trackAdapter.setOnItemChildClickListener(itemChildClickListener);
        trackAdapter.setListener(this);
        recyclerView.setAdapter(trackAdapter);

        if (type == 1) {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            try {
                int itemDecorationCount = recyclerView.getItemDecorationCount();
                for (int i = 0; i < itemDecorationCount; i++) {
                    recyclerView.removeItemDecorationAt(i);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Child-view clicks are accepted but do nothing.
     */
    private final BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = (adapter, view, position) -> {
    };

    private final BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // When nothing is playing, a tap starts looping playback of the list from the tapped
            // row. Only while playback is running does a tap toggle that row's selection instead.
            if (!PlaybackController.isPlaying()) {
                PlaybackController.setLooping(true);
                PlaybackController.playList(position, tracks);
                return;
            }
            toggleTrackSelection(position);

        }
    };

    /**
     * Leaves without adding: it clears the shared selection, turns shuffle off and sends the
     * add_to_playlist broadcast, limited to this app's package, just as a successful add does. The
     * activity is finished only if the fragment is still attached.
     */
    private void notifyAndFinish() {
        PlaybackController.clearSelected();
        PlaybackController.setShuffle(false);
        Intent playPlaylistChangeIntent = new Intent("fenvaro.music.equalizer.visualizer.add_to_playlist")
                .setPackage(AppUtils.getContext().getPackageName());
        AppUtils.getContext().sendBroadcast(playPlaylistChangeIntent);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void confirmAndFinish() {
        // The callback is tied to the view lifecycle, so it is removed with the view. Until then a
        // back press runs notifyAndFinish in place of the default back handling.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                notifyAndFinish();
            }
        });
    }

    private void toggleTrackSelection(int position) {
        if (trackAdapter == null) return;
        trackAdapter.toggleSelection(position);
        // Passes the current list size, or 0 when no list is loaded, so the adapter can recompute
        // its selection state.
        trackAdapter.updateSelection(false, tracks == null ? 0 : tracks.size());
    }


    /**
     * A missing playlistId becomes -1 and a missing name stays null. Both must be read before
     * bindViews builds the title and before the loader queries the playlist.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            playlistId = args.getLong("playlistId", -1);
            playlistName = args.getString("playlistName");
        }
    }

    private void loadTracks() {
        startLoadTask();
    }

    /**
     * The first action carries the select-all flag and refreshes the button and icon; the second
     * only redraws the list. Android 13 and later require an export flag, and the receiver is
     * registered as exported there. Older versions take no flag. onDestroyView unregisters it.
     */
    private void registerUpdateReceiver() {
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fenvaro.music.equalizer.visualizer.select_track_to_updata_num");
        intentFilter.addAction("android.intent.action.ui.list_notifiy.action");
        Activity activity = getActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(updateReceiver, intentFilter);
            }
        }
    }

    /**
     * Runs right after inflation. The add button starts disabled, and updateSelectAllState then
     * sets its count from any selection that already exists.
     */
    private void bindViews() {
        readArguments();
        recyclerView = rootView.findViewById(R.id.rv_track_list);
        selectAllIcon = rootView.findViewById(R.id.btn_select_all);
        selectAllIcon.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.icon_un_select_all, null));
        addButton = rootView.findViewById(R.id.btn_add_to_playlist);
        addButton.setEnabled(false);
        updateSelectAllState(false);

        titleView = rootView.findViewById(R.id.txt_title);
        titleView.setText(AppUtils.getString(R.string.add_to_playlist) + " " + playlistName);

        // 为空时显示的文字和按钮
        emptyLayout = rootView.findViewById(R.id.empty_view);
        View playlistLayout = rootView.findViewById(R.id.playlist_layout);
        // The container is forced to the full display height.
        playlistLayout.getLayoutParams().height = AppUtils.getDisplayHeight();

        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);

        cancelButton = rootView.findViewById(R.id.iv_cancel);
        cancelButton.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.icon_close, null));
        progressBar = rootView.findViewById(R.id.cpb_loading);
    }

    private void createAdapter(int type) {
        trackAdapter = null;
        // The adapter wraps the shared tracks list, and stable ids let RecyclerView keep row
        // identity across full refreshes.
        trackAdapter = new TrackAdapter(R.layout.recycler_item_track_follow_grid, tracks, 0, 0, type);
        trackAdapter.isFirstOnly(false);
        trackAdapter.setHasStableIds(true);
    }

    /**
     * The keys written here must match the ones readArguments reads.
     */
    public static AddToPlaylistFragment newInstance(long playlistId, String playlistName) {
        Bundle args = new Bundle();
        args.putLong("playlistId", playlistId);
        args.putString("playlistName", playlistName);
        AddToPlaylistFragment fragment = new AddToPlaylistFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty selection only shows a prompt. Any exception is logged and shown as a generic error
     * toast.
     */
    private void addSelectedToPlaylist() {
        try {
            List trackItems = PlaybackController.getSelectedTracks();
            if (trackItems == null || trackItems.size() == 0) {
                ToastUtils.show(AppUtils.getContext(), R.string.Set_the_addition_prompt);
                return;
            }
            // Every selected track's id goes to the repository in selection order; for example,
            // selected ids 5, 9 and 12 become {5, 9, 12}.
            long[] ids = new long[trackItems.size()];
            for (int i = 0; i < trackItems.size(); i++) {
                ids[i] = ((TrackItem) trackItems.get(i)).getId();
            }
            int result = PlaylistRepository.addTracksToPlaylist(AppUtils.getContext(), ids, playlistId);

            // A result above 0 counts as success: a toast and a broadcast, then, if attached, the
            // selection is cleared, shuffle is turned off and the activity finishes. A result of
            // -1 shows the already-exists toast. Any other value leaves the screen open with no
            // message.
            if (result > 0) {
                ToastUtils.show(AppUtils.getContext(), R.string.choose_song_sucsess);
                Intent playPlaylistChangeIntent = new Intent("fenvaro.music.equalizer.visualizer.add_to_playlist").setPackage(AppUtils.getContext().getPackageName());
                AppUtils.getContext().sendBroadcast(playPlaylistChangeIntent);
                Activity activity = getActivity();
                if (activity != null) {
                    PlaybackController.clearSelected();
                    PlaybackController.setShuffle(false);
                    activity.finish();
                }
            } else if (result == -1) {
                ToastUtils.show(AppUtils.getContext(), R.string.song_already_exists);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(AppUtils.getContext(), R.string.malfunction);
        }
    }

    /**
     * The adapter is created only once; later calls reuse it because it already wraps the same
     * tracks list. Tracks already in the playlist are preselected, then the listeners, adapter and
     * layout manager are bound again on each call.
     */
    private void refreshList() {
        if (trackAdapter == null) {
            createAdapter(layoutType);
        }
        if (tracksInPlaylist != null && tracksInPlaylist.size() > 0) {
            trackAdapter.setSelectedItems(tracksInPlaylist);
        }
        setupRecyclerView(layoutType);
    }

    /**
     * Called from the loader's background thread, and it replaces the list rather than merging
     * into it.
     */
    private void setTracksInPlaylist(List tracksInPlaylist) {
        this.tracksInPlaylist = tracksInPlaylist;
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            if ("fenvaro.music.equalizer.visualizer.select_track_to_updata_num".equals(intent.getAction())) {
                // The flag defaults to false when the extra is absent.
                boolean isSelectAll = intent.getBooleanExtra("isClickTitleToSelectAll", false);
                updateSelectAllState(isSelectAll);
            } else if ("android.intent.action.ui.list_notifiy.action".equals(intent.getAction())) {
                if (trackAdapter != null) {
                    trackAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Counts the selected tracks that are not already in the playlist, matched by equals as
     * contains uses, and shows that count on the add button. The button is enabled whenever any
     * track is selected, even if that count is 0. The select-all icon turns on when the count
     * equals the number of tracks not yet in the playlist: with 10 loaded, 3 in the playlist and 7
     * others selected, 7 == 10 - 3.
     */
    private void updateSelectAllState(boolean isClickTitle) {
        int size = 0;
        List list = PlaybackController.getSelectedTracks();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (!tracksInPlaylist.contains(list.get(i))) {
                    size++;
                }
            }
            addButton.setText(AppUtils.getString(R.string.add) + "(" + size + ")");
            if (addButton != null) {
                addButton.setEnabled(true);
            }
            selectAllIcon.setImageDrawable(size == (tracks == null ? 0 : tracks.size()) - tracksInPlaylist.size() ? AppUtils.getDrawable(R.drawable.icon_select_all) : AppUtils.getDrawable(R.drawable.icon_un_select_all));
        } else {
            addButton.setText(AppUtils.getString(R.string.add) + "(0)");
            if (addButton != null) {
                addButton.setEnabled(false);
            }
            selectAllIcon.setImageDrawable(AppUtils.getDrawable(R.drawable.icon_un_select_all));
        }
    }

    private void bindClickListeners() {
        // One listener serves all three controls and branches on view id. Select all is ignored
        // until an adapter exists, and cancel leaves the screen the same way the back press does.
        View.OnClickListener listener = clickedView -> {
            switch (clickedView.getId()) {
                case R.id.btn_add_to_playlist -> addSelectedToPlaylist();
                case R.id.btn_select_all -> {
                    if (trackAdapter != null) {
                        trackAdapter.selectAll();
                    }
                }
                case R.id.iv_cancel -> notifyAndFinish();
            }
        };

        if (addButton != null) {
            addButton.setOnClickListener(listener);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        }

        if (selectAllIcon != null) {
            selectAllIcon.setOnClickListener(listener);
        }
    }

    /**
     * Runs on the main thread with the loader's result. A null or empty result clears the current
     * list, redraws it if an adapter exists and shows the empty view. A non-empty result is copied
     * into the existing list in place, or becomes the list on the first load; then the adapter is
     * created or reused and marked as done loading. Exceptions are only logged.
     */
    private void applyLoadedTracks(List trackList) {
        try {
            if (trackList == null || trackList.size() < 0) {
                if (tracks != null) {
                    tracks.clear();
                    if (trackAdapter != null) {
                        trackAdapter.notifyDataSetChanged();
                    }
                }
                setEmptyVisible(true);
                return;
            }

            if (trackList.size() > 0) {
                if (tracks != null) {
                    tracks.clear();
                    tracks.addAll(trackList);
                } else {
                    tracks = trackList;
                }
                refreshList();
                setEmptyVisible(false);
                trackAdapter.setLoadComplete(true);
            } else {
                if (tracks != null) {
                    tracks.clear();
                    if (trackAdapter != null) {
                        trackAdapter.notifyDataSetChanged();
                    }
                }

                setEmptyVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a RUNNING task is cancelled, and publishResults drops the result of a cancelled task.
     * Each call runs the new task on a newly created cached thread pool, not on AsyncTask's shared
     * executor.
     */
    public void startLoadTask() {
        if (loadTask != null) {
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
        loadTask = new TrackLoadTask(this);
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Returns the items of list1 that list2 also contains, matched by equals and kept in list1's
     * order, and leaves both inputs unchanged. The copy starts as list1.size() nulls because
     * Collections.copy needs a destination at least as long as its source. Example: list1 [A, B,
     * C] and list2 [C, A, D] give [A, C].
     */
    public List intersectTracks(List list1, List list2) {
        List list = new ArrayList(Arrays.asList(new Object[list1.size()]));
        Collections.copy(list, list1);
        list.retainAll(list2);
        return list;
    }

    /**
     * Static and holding the fragment only weakly, so a running query does not keep a destroyed
     * fragment alive. Each step checks the reference and skips its work once the fragment is gone.
     */
    private static class TrackLoadTask extends AsyncTask<Void, Void, List> {
        private final WeakReference fragmentRef;

        public TrackLoadTask(AddToPlaylistFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        protected List doInBackground(Void... voids) {
            return queryTracks(voids);
        }

        @Override
        protected void onPostExecute(List trackList) {
            publishResults(trackList);
        }

        /**
         * Skips the result if the task was cancelled or the fragment is gone. Otherwise it sets
         * dataLoaded and then applies the list.
         */
        protected void publishResults(List trackList) {
            super.onPostExecute(trackList);
            if (!isCancelled()) {
                AddToPlaylistFragment fragment = (AddToPlaylistFragment) fragmentRef.get();
                if (fragment != null) {
                    fragment.dataLoaded = true;
                    fragment.applyLoadedTracks(trackList);
                }
            }
        }

        /**
         * Runs off the main thread. It loads the library and the playlist's tracks and stores
         * their intersection on the fragment. Then it marks as selected each library track whose
         * id matches a track in PlaybackController's selection, so a selection made earlier still
         * shows after a reload. Matching here is by id, not equals. With no fragment it returns an
         * empty list.
         */
        protected List queryTracks(Void... voids) {
            AddToPlaylistFragment fragment = (AddToPlaylistFragment) fragmentRef.get();
            List trackList = new ArrayList();
            List<TrackItem> playlistTracks = new ArrayList<>();
            if (fragment != null) {
                trackList = PlaylistRepository.getAllTracks(AppUtils.getContext());
                playlistTracks = PlaylistRepository.getPlaylistTracks(AppUtils.getContext(), fragment.playlistId);
                List tracksInPlaylist = fragment.intersectTracks(trackList, playlistTracks);
                fragment.setTracksInPlaylist(tracksInPlaylist);

                List queued = PlaybackController.getSelectedTracks();
                if (queued != null) {
                    for (int m = 0; m < queued.size(); m++) {
                        for (int n = 0; n < trackList.size(); n++) {
                            if (((TrackItem) trackList.get(n)).getId() == ((TrackItem) queued.get(m)).getId()) {
                                ((TrackItem) trackList.get(n)).setSelected(true);
                            }
                        }
                    }
                }
            }

            return trackList;
        }
    }

    public void startLoading() {
        loadTracks();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(getActivity(), R.anim.activity_right_in);
        }
        return AnimationUtils.loadAnimation(getActivity(), R.anim.activity_right_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The order below matters: the arguments and views are bound
        // before the load starts, and before the listeners, receiver and back callback attach to
        // those views.
        rootView = inflater.inflate(R.layout.music_fragment_track_add_to_playlist, null);
        bindViews();
        startLoading();
        bindClickListeners();
        registerUpdateReceiver();
        confirmAndFinish();

        return rootView;
    }

    /**
     * This and the other listener callbacks below do nothing on this screen.
     */
    @Override
    public void onTrackUpdated(TrackItem track) {

    }

    /**
     * Does nothing until bindViews has found the empty layout.
     */
    public void setEmptyVisible(boolean visible) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onSelectionModeChanged(boolean isSelectList) {

    }

    @Override
    public void onTrackChanged(int type, long id, int position, String message) {
    }

    @Override
    public void onTrackMenuAction(int type, long id, int position, String message) {
    }

    @Override
    public void onTrackAction(long albumId, int position) {
    }

    @Override
    public void onTrackDeleted(long id) {
    }

    /**
     * Cancels any pending load so its result is dropped and releases the adapter, so the next view
     * builds a fresh one. It then unregisters the receiver from onCreateView, turns shuffle off
     * and clears the shared selection, so later screens start with nothing picked.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (trackAdapter != null) {
            trackAdapter = null;
        }
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        PlaybackController.setShuffle(false);
        PlaybackController.clearSelected();
    }
}
