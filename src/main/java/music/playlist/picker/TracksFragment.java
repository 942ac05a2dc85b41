/*
 * Shows the device's tracks in a fast-scroll RecyclerView, either as a two-column grid or as a
 * linear list with a shuffle-all header. onCreateView finds the views, starts a LoadTracksTask,
 * wires the listeners and registers TrackReceiver. The task loads tracks off the main thread and
 * hands them to showTracks, which fills the shared tracks list and builds the adapter and layout
 * through refreshAdapter, createAdapter and setupRecycler. Tapping an item passes a copy of the
 * list to PlaybackController, or toggles that item when selection mode is on. The layout mode is
 * saved in EqualizerSettings, and switching modes rebuilds the adapter; adapter and menu callbacks
 * forward edits and actions to PlaybackController and NotificationHelper.
 */
package music.playlist.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import fenvaro.music.player.R;
import fenvaro.music.player.activity.LibraryActivity;
import fenvaro.music.player.adapter.TrackAdapter;
import fenvaro.music.player.widget.PositionImageView;
import fenvaro.music.player.widget.WrapContentLinearLayoutManager;
import fenvaro.music.player.widget.recyclerview_fastscroll.views.FastScrollRecyclerView;

import listener.TrackEventListener;
import repository.PlaylistRepository;
import listener.PlaylistEventListener;
import model.TrackItem;
import playback.PlaybackController;
import menu.TrackPopupMenu;
import util.ActionNames;
import util.AppUtils;
import util.EqualizerSettings;
import util.NotificationHelper;
import decoration.ListDividerDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Implements both listener interfaces so the adapter and the popup menu can report selection
 * changes, edits and actions back to this fragment.
 */
public class TracksFragment extends BaseFragment implements TrackEventListener, PlaylistEventListener {

    /**
     * Replaced by createAdapter on every mode change and set to null in onDestroyView, which is
     * why most callers null-check it.
     */
    public TrackAdapter adapter;
    FastScrollRecyclerView recyclerView;
    /**
     * After the first load, showTracks refills this list in place with clear and addAll instead of
     * replacing the reference, so the adapter and popup menu that were given it keep seeing the
     * same instance.
     */
    public List tracks;
    ProgressBar progressBar;

    // 状态
    private int layoutMode = MODE_GRID;      // 当前布局模式
    /**
     * Set by onSelectionModeChanged and checked only by the header's shuffle click; item clicks
     * ask PlaybackController.isSelectMode instead.
     */
    private boolean inSelection = false;       // 是否选择模式

    // 组件与数据
    private View rootView;
    private View emptyView;             // 空视图
    private TextView countText;         // 数目文字
    private PositionImageView locateButton;       // 定位到当前播放
    /**
     * At most one load is tracked at a time; loadTracks cancels it only while it is RUNNING.
     */
    private LoadTracksTask loadTask;             // 加载任务
    private EqualizerSettings settings;         // 均衡器设置 SP
    private TrackReceiver trackReceiver;
    private TrackPopupMenu trackMenu;

    private View headerView;            // Header Views


    /**
     * Any mode other than MODE_LINEAR falls into the default branches, so any unknown value
     * behaves as the grid.
     */
    private static final int MODE_GRID = 0;

    // Item 点击监听
    private final BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // 播放列表
            if (!PlaybackController.isSelectMode()) {
                PlaybackController.setLooping(true);
                // The queue is a copy, so a later reload that clears and refills tracks does not
                // change the queue that is already playing.
                ArrayList queue = new ArrayList(tracks);
                // The adapter position goes through getPlayIndex before it is used as the start
                // index in the queue.
                int index = getPlayIndex(queue, position);
                PlaybackController.playList(index, queue);
                // Either closes the activity or sends the list-refresh broadcast, which
                // TrackReceiver answers with notifyDataSetChanged.
                refreshAfterChange();
            } else {
                toggleSelectionAt(position);
            }
        }
    };

    private static final int MODE_LINEAR = 1;

    // Item 子 View 监听
    private final BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = (adapter, view, position) -> {
        if (view.getId() == R.id.track_menu) {
            showTrackMenu(view, position);
        }
    };

    /**
     * Rebinds the listeners each time it runs because createAdapter may have replaced the adapter;
     * it does nothing if either the view or the adapter is still null.
     */
    private void setupRecycler(final int mode) {
        if (recyclerView == null || adapter == null) {
            return;
        }
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        switch (mode) {
            case MODE_LINEAR:
                recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
                // Because of this check, repeated calls in linear mode keep a single divider
                // instead of adding another each time.
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), RecyclerView.VERTICAL));
                break;
            default:
                // The grid uses two columns and strips every decoration, so no divider left over
                // from linear mode stays drawn between cells.
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                setupGrid(getActivity(), recyclerView, tracks);
                try {
                    int decorationCount = recyclerView.getItemDecorationCount();
                    // Removing from the last index down keeps each remaining index valid while the
                    // count shrinks.
                    for (int i = decorationCount - 1; i >= 0; i--) {
                        recyclerView.removeItemDecorationAt(i);
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }

    /**
     * Both branches wait 500 ms and then check getActivity again, because the fragment may be
     * detached by the time the runnable runs.
     */
    private void refreshAfterChange() {
        if (settings.isAutoClose()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getActivity() != null)
                            getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getActivity() != null)
                            getActivity().sendBroadcast(new Intent("android.intent.action.ui.list_notifiy.action").setPackage(AppUtils.getContext().getPackageName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }


    /**
     * 播放位置的歌曲
     */
    private void toggleSelectionAt(int position) {
        if (adapter != null) {
            adapter.toggleSelection(position);
            // The total passed on excludes countExtraItems entries, and is 0 when tracks is null.
            adapter.updateSelection(false, tracks == null ? 0 : tracks.size() - countExtraItems(tracks.size()));
        }
    }


    /**
     * create header view
     */
    private View createHeaderView() {
        // The header is inflated against the RecyclerView's parent to get layout params but is not
        // attached; any exception during inflation makes this return null.
        try {
            View header = getLayoutInflater().inflate(R.layout.rv_header_shuffle_play_all, (ViewGroup) recyclerView.getParent(), false);
            // countText is only set here, so the count in showTracks is updated only when the
            // header inflated.
            countText = header.findViewById(R.id.rv_header_count);
            header.setOnClickListener(view -> {
                // 只有非选择模式才可以播放
                if (!inSelection) {
                    // The non-empty check is needed because playShuffled calls nextInt(size),
                    // which throws for a size of 0.
                    if (tracks != null && tracks.size() > 0) {
                        playShuffled(tracks);
                    }
                }
            });
            return header;
        } catch (Exception ignored) {
        }
        return null;
    }

    private void scrollToPlaying() {
        try {
            if (recyclerView == null) return;
            TrackItem track = PlaybackController.getCurrentSong();
            if (tracks != null && tracks.size() > 0 && track != null) {
                // 寻找当前播放位置
                int position = -1;
                // Linear search by id; the first match wins, and if the playing track is not in
                // the list the method returns without scrolling.
                for (int i = 0; i < tracks.size(); i++) {
                    if (track.getId() == ((TrackItem) tracks.get(i)).getId()) {
                        position = i;
                        break;
                    }
                }
                if (position < 0) return;
                // GridLayoutManager extends LinearLayoutManager, so this cast succeeds in both
                // layout modes.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                scrollToPosition(layoutManager, position, false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 刷新播放列表
     */
    private void reloadTracks() {
        loadTracks(true);
    }

    private void registerReceiver() {
        trackReceiver = new TrackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ui.recent.fragment.action");
        filter.addAction("rename_notify_activity");
        filter.addAction("android.intent.action.ui.list_notifiy.action");
        filter.addAction("artwork_item_notify");
        filter.addAction("track_artwork_item_notify");
        filter.addAction("fenvaro.music.equalizer.visualizer.artwork_update_page");
        // Builds an action name from the runtime package name plus ActionNames.ACTION_SUFFIX;
        // TrackReceiver compares against the same expression.
        filter.addAction(getActivity().getPackageName() + ActionNames.ACTION_SUFFIX);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // From API 33 on, receivers registered at runtime must pass an export flag, so this
            // branch uses the three-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(trackReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(trackReceiver, filter);
            }
        }
    }

    /**
     * 查找控件
     */
    private void findViews() {
        recyclerView = rootView.findViewById(R.id.rv);
        emptyView = rootView.findViewById(R.id.empty_view);

        // Zero durations make reloads and notify calls redraw instantly instead of animating.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        progressBar = rootView.findViewById(R.id.progress_bar);

        locateButton = rootView.findViewById(R.id.left);
        // refreshAfterChange reads isAutoClose from this instance, so findViews must run before
        // any item can be tapped.
        settings = new EqualizerSettings(getActivity());
        // Created after recyclerView is found, because inflating the header uses its parent.
        headerView = createHeaderView();
    }

    /**
     * 设置Adapter
     *
     * @param mode 布局模式
     */
    private void createAdapter(final int mode) {
        adapter = null;
        int resLayout;
        switch (mode) {
            case MODE_LINEAR:
                resLayout = R.layout.item_track_linear2;
                break;
            default:
                resLayout = R.layout.item_track_linear_artwork;
                break;
        }
        // Grid mode uses the artwork item layout and linear mode uses the plain one; the adapter
        // is built over the current tracks list.
        adapter = new TrackAdapter(resLayout, tracks, 1, 0L, mode);
        adapter.isFirstOnly(false);
        adapter.setHasStableIds(true);
        // A View can have only one parent, and the header may still sit in the previous adapter's
        // header container, so it is detached first to avoid an IllegalStateException on
        // addHeaderView.
        final ViewParent viewParent = headerView.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeAllViews();
        }
        // Linear mode with no header and a non-empty list adds the header and returns; every other
        // case, such as linear with zero tracks, falls through to removeHeaderView.
        switch (mode) {
            case MODE_LINEAR:
                if (mode == MODE_LINEAR) {
                    if (adapter.getHeaderLayoutCount() == 0 && tracks != null && tracks.size() > 0) {
                        adapter.addHeaderView(headerView);
                        return;
                    }
                }
            default:
                adapter.removeHeaderView(headerView);
                break;
        }
    }

    /**
     * 展示歌曲菜单
     */
    private void showTrackMenu(View view, int position) {
        // A new menu is built on each tap; it gets the item position plus the full list, and
        // reports back through this fragment's listener methods.
        trackMenu = new TrackPopupMenu(getActivity(), Gravity.NO_GRAVITY, view);
        trackMenu.setData(position, tracks);
        trackMenu.setListener(this);
        trackMenu.show();
    }

    /**
     * 随机播放全部歌曲
     */
    private void playShuffled(List tracks) {
        if (tracks != null) {
            try {
                // nextInt(size) returns a value from 0 to size-1; for example, with 10 tracks the
                // start is somewhere in 0 to 9.
                int start = new Random().nextInt(tracks.size());
                PlaybackController.applyPlayMode(5, null, 0);
                PlaybackController.setLooping(true);
                ArrayList queue = new ArrayList(tracks);
                int index = getPlayIndex(queue, start);
                PlaybackController.playList(index, queue);
                ((LibraryActivity) getActivity()).onPlayDismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载播放列表
     */
    public void loadTracks(boolean showProgress) {
        // Only a RUNNING task is cancelled; cancel(true) also makes isCancelled true, so that
        // task's onPostExecute skips the UI.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTracksTask(this, showProgress);
        // Each load runs on a newly created cached thread pool rather than a shared one.
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }


    /**
     * RecyclerView 滚动到指定位置
     *
     * @param isSmooth 是否平滑滚动
     */
    public void scrollToPosition(LinearLayoutManager layoutManager, int position, boolean isSmooth) {
        try {
            // An offset of 0 puts the target item at the top edge; the locate button shown while
            // dragging is hidden 500 ms later.
            layoutManager.scrollToPositionWithOffset(position, 0);
            layoutManager.setSmoothScrollbarEnabled(isSmooth);
            // delay to end
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (locateButton != null)
                        locateButton.hide();
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void refreshTracks() {
        // Goes through loadTracks(true), so a manual refresh shows the progress bar, unlike the
        // receiver-driven reloads that pass false.
        reloadTracks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved mode must be read before the load, because refreshAdapter builds the adapter
        // from layoutMode.
        layoutMode = EqualizerSettings.getInstance(getActivity()).loadLayoutMode();
        rootView = inflater.inflate(R.layout.frag_recycler_linear_list, null);
        // findViews must run first: the load, the listeners and the header all rely on the views
        // and settings it sets.
        findViews();
        refreshTracks();
        setupListeners();
        registerReceiver();
        return rootView;
    }

    public void setHeaderVisible(boolean visible) {
        // Requires an existing adapter; header changes are made with the animation duration at 0,
        // and the duration is set back to 300 after 500 ms.
        adapter.setDuration(0);
        if (visible) {
            // Only linear mode shows the header, so in grid mode a request to show it does
            // nothing, while a request to hide it removes the header in either mode.
            switch (layoutMode) {
                case MODE_LINEAR:
                    if (adapter.getHeaderLayoutCount() == 0) {
                        if (tracks != null && tracks.size() > 0) {
                            final ViewParent viewParent = headerView.getParent();
                            if (viewParent != null) {
                                ((ViewGroup) viewParent).removeAllViews();
                            }
                            adapter.addHeaderView(headerView);
                        }
                    }
                    break;
            }
        } else {
            adapter.removeHeaderView(headerView);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setDuration(300);
                }
            }
        }, 500);
    }

    /**
     * Releases what onCreateView set up: receiver, adapter, load task and locate button.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (trackReceiver != null) {
            // Pairs with registerReceiver in onCreateView; clearing the field keeps a second call
            // from unregistering again.
            getActivity().unregisterReceiver(trackReceiver);
            trackReceiver = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (loadTask != null) {
            // Cancelling makes onPostExecute skip its work, so a late result never touches the
            // destroyed views.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (locateButton != null) {
            locateButton.release();
            locateButton = null;
        }
    }

    public void setLayoutMode(int mode) {
        if (adapter != null && recyclerView != null) {
            // Does nothing before the first load has built the adapter, or when the requested mode
            // is already active.
            if (mode != layoutMode) {
                applyLayoutMode(mode);
            }
        }
    }

    private void applyLayoutMode(final int mode) {
        // If no load has produced tracks yet, the requested mode is not stored and only a reload
        // is started.
        if (tracks != null) {
            layoutMode = mode;
            EqualizerSettings.getInstance(getActivity()).saveLayoutMode(layoutMode);
            createAdapter(layoutMode);
            setupRecycler(layoutMode);
        } else {
            loadTracks(false);
        }
    }

    /**
     * Static, and holds the fragment through a WeakReference, so a pending load does not keep a
     * destroyed fragment in memory.
     */
    private static class LoadTracksTask extends AsyncTask {
        private WeakReference fragmentRef;
        private boolean showProgress;

        private LoadTracksTask(TracksFragment fragment, boolean showProgress) {
            this.showProgress = showProgress;
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TracksFragment fragment = (TracksFragment) fragmentRef.get();
            if (fragment != null) {
                if (fragment.progressBar != null && showProgress) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on the executor thread; prepareTracks is also called on that thread, before the
            // result reaches the UI.
            TracksFragment fragment = (TracksFragment) fragmentRef.get();
            if (fragment != null) {
                Context context = fragment.getContext();
                // A detached fragment has no context, so the result is null, which showTracks
                // treats as an empty list.
                if (context != null) {
                    List tracks = PlaylistRepository.getAllTracks(context);
                    fragment.prepareTracks(tracks);
                    return tracks;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object tracks) {
            super.onPostExecute(tracks);
            // A null result from doInBackground also reaches showTracks and shows the empty view.
            if (!isCancelled()) {
                TracksFragment fragment = (TracksFragment) fragmentRef.get();
                if (fragment != null) {
                    if (fragment.progressBar != null) {
                        fragment.progressBar.setVisibility(View.GONE);
                    }
                    fragment.dataLoaded = true;
                    fragment.showTracks((List) tracks);
                }
            }
        }
    }

    private void showTracks(List tracks) {
        // Example: if a reload returns 0 tracks after 10 were shown, the list is cleared, all
        // headers are removed, the adapter is notified and the empty view appears.
        if (tracks != null && tracks.size() > 0) {
            if (this.tracks != null) {
                this.tracks.clear();
                this.tracks.addAll(tracks);
            } else {
                this.tracks = tracks;
            }
            if (countText != null) {
                // The displayed count uses the same rule, leaving out countExtraItems(size) entries.
                countText.setText("(" + (this.tracks.size() == 0 ? 0 : this.tracks.size() - countExtraItems(this.tracks.size())) + ")");
            }
            // The adapter is created only when none exists; later loads reuse it and only re-run
            // setupRecycler.
            refreshAdapter();
            emptyView.setVisibility(View.GONE);
        } else {
            if (this.tracks != null) {
                this.tracks.clear();
                if (adapter != null) {
                    adapter.removeAllHeaderView();
                    adapter.notifyDataSetChanged();
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reloads on the recent-fragment, rename and package-suffix actions; calls
     * notifyDataSetChanged on list-refresh and artwork-page actions; and updates a single row for
     * track artwork. The registered artwork_item_notify action matches no branch and is ignored.
     */
    private class TrackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("android.intent.action.ui.recent.fragment.action")) {
                    loadTracks(false);
                } else if (intent.getAction().equals("rename_notify_activity")) {
                    loadTracks(false);
                } else if (intent.getAction().equals("android.intent.action.ui.list_notifiy.action")) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (intent.getAction().equals("track_artwork_item_notify")) {
                    if (adapter != null) {
                        int position = intent.getIntExtra("artwork_position", -1);
                        if (position >= 0) {
                            // Row indexes are shifted by the header count; for example,
                            // artwork_position 3 with one header updates adapter position 4.
                            adapter.notifyItemChanged(position + adapter.getHeaderLayoutCount());
                        }
                    }
                } else if (intent.getAction().equals(getActivity().getPackageName() + ActionNames.ACTION_SUFFIX)) {
                    if (adapter != null) {
                        loadTracks(false);
                    }
                } else if (intent.getAction().equals("fenvaro.music.equalizer.visualizer.artwork_update_page")) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void refreshAdapter() {
        if (adapter == null) {
            // First load only: builds the adapter for the saved mode before the recycler is
            // configured.
            createAdapter(layoutMode);
        }
        setupRecycler(layoutMode);
    }

    private void setupListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.left) {
                    scrollToPlaying();
                }
            }
        };

        // Clicking the locate button scrolls to the playing track; the scroll listener below shows
        // the button again once the user starts dragging.
        locateButton.setOnClickListener(onClickListener);

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (locateButton != null) {
                            locateButton.show();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

    }

    @Override
    public void onTrackUpdated(final TrackItem track) {
        //发送广播，通知其他页面更新歌曲信息
        PlaybackController.updateSongInfo(getActivity(), track);
        // These package-limited broadcasts update other screens; rename_notify_activity is also
        // caught by this fragment's own receiver and triggers a reload here.
        AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.detail_update_page").setPackage(AppUtils.getContext().getPackageName()));
        AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.notify_notification").setPackage(AppUtils.getContext().getPackageName()));
        AppUtils.getContext().sendBroadcast(new Intent("update_widget").setPackage(AppUtils.getContext().getPackageName()));
        AppUtils.getContext().sendBroadcast(new Intent("rename_notify_activity").setPackage(AppUtils.getContext().getPackageName()));
        //更新列表
        AppUtils.sendRefresh(getActivity());
    }

    @Override
    public void onTrackAction(long id, int type) {
        NotificationHelper.handleTrackAction(getActivity(), id, type, 0);
    }

    @Override
    public void onTrackChanged(int action, long id, int typeOrMode, String artworkPath) {
        // Only the action and id are passed on; the type and artwork path are not used.
        NotificationHelper.updateAdapter(adapter, action, id);
    }

    @Override
    public void onTrackDeleted(long id) {
        PlaybackController.deleteSong(AppUtils.getContext(), id);
    }

    @Override
    public void onSelectionModeChanged(boolean selectMode) {
        inSelection = selectMode;
        // The shuffle header is hidden for as long as selection mode is on, and it comes back
        // (linear mode only) when selection mode ends.
        setHeaderVisible(!selectMode);
    }

    @Override
    public void onTrackMenuAction(int action, long id, int type, String path) {
        NotificationHelper.addToPlaylist(getActivity(), action, id, type, path);
    }
}
