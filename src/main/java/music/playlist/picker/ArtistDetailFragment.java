/*
 * Shows the tracks of one artist in a grid or a list, loads them off the UI thread, and passes
 * taps, menus and title-bar actions on to the playback layer and the hosting activity.
 * onCreateView binds the views, reads the artist id from the arguments and starts a
 * LoadTracksTask. Its onPostExecute calls showTracks, which fills the shared tracks list and
 * builds the adapter on first use through refreshAdapter, createAdapter and setupList. The click
 * handlers, the header, the popup menu and a broadcast receiver all read the same tracks list,
 * adapter and viewMode, and broadcasts trigger either a reload or a redraw. onDestroyView drops
 * the adapter and list, and onDestroy cancels the load and unregisters the receiver.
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
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import fenvaro.music.player.R;
import fenvaro.music.player.activity.LibraryActivity;
import fenvaro.music.player.adapter.TrackAdapter;
import fenvaro.music.player.widget.DeepDefaultTitle;
import fenvaro.music.player.widget.WrapContentLinearLayoutManager;
import fenvaro.music.player.widget.recyclerview_fastscroll.views.FastScrollRecyclerView;

import repository.PlaylistRepository;
import model.TrackItem;
import listener.TrackEventListener;
import listener.PlaylistEventListener;
import listener.TitleActionListener;
import playback.AdManager;
import playback.PlaybackController;
import util.AppUtils;
import util.EqualizerSettings;
import util.NotificationHelper;
import decoration.ListDividerDecoration;
import menu.TrackPopupMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * Acts as the adapter's TrackEventListener and the popup menu's PlaylistEventListener, so row
 * edits, deletions and selection changes come back through the callback methods at the end of the
 * class.
 */
public class ArtistDetailFragment extends BaseFragment implements TrackEventListener, PlaylistEventListener {

    /**
     * Configured in bindViews and setupTitleBar; its sort and filter clicks are forwarded to
     * LibraryActivity.
     */
    private DeepDefaultTitle titleBar;
    /**
     * Holds the most recent load; loadTracks cancels a running one before starting another, and
     * onDestroy cancels it.
     */
    private LoadTracksTask loadTask;
    /**
     * Created in initArtistData only after the arguments pass the id check; scheduleRefresh reads
     * its auto-close flag.
     */
    private EqualizerSettings settings;
    /**
     * Read from the "artist_id" argument and passed to the repository on the background thread in
     * doInBackground.
     */
    private long artistId = -1;   //必须的参数，用于决定页面数据来源
    /**
     * Page title taken from the "artist_title" argument; it stays null when the arguments lack it.
     */
    private String artistTitle;
    /**
     * Set to null in onDestroyView, so setupList and onViewModeSelected check it before use.
     */
    FastScrollRecyclerView trackList;
    /**
     * The first successful load assigns the loaded list itself; later loads clear and refill this
     * same instance instead of replacing it.
     */
    private List tracks;
    /**
     * Rebuilt by createAdapter on every view-mode change and set to null in onDestroyView.
     */
    public TrackAdapter adapter;
    ProgressBar loadingBar;  //音频列表加载时的转圈
    /**
     * Inflated in onCreateView with no parent; bindViews looks up every child view from it.
     */
    private View rootView;
    /**
     * The shuffle-play header, built once in bindViews and reused by every adapter; it is detached
     * from its old parent before it is added again.
     */
    private View headerView;
    /**
     * Shows the track count as "(n)"; showTracks writes it only when the header exists.
     */
    private TextView countText;
    /**
     * Made visible when a load returns null or an empty list, and hidden after a non-empty load.
     */
    private View emptyView;
    /**
     * Loaded from EqualizerSettings at the end of onCreateView and saved again in changeViewMode.
     */
    private int viewMode = 0;   //视图模式，0网格，1列表
    /**
     * Registered in registerTrackReceiver and unregistered in onDestroy.
     */
    private TrackChangeReceiver receiver;
    /**
     * Set by onSelectionModeChanged; while it is true, taps on the header do not start shuffle
     * play.
     */
    private boolean editMode = false;

    /**
     * Outside select mode, a row tap plays a copy of the whole list from the tapped position and
     * then schedules a refresh; in select mode it only toggles that row's selection.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            if (!PlaybackController.isSelectMode()) {
                PlaybackController.setLooping(true);
                // A copy, so the queue handed to the player is a separate list from the tracks
                // list that later loads clear and refill.
                ArrayList<TrackItem> playList = new ArrayList<>(tracks);
                PlaybackController.playList(getPlayIndex(playList, position), playList);
                scheduleRefresh();
                return;
            }
            toggleSelection(position);
        }
    };
    /**
     * Of a row's child views, only the menu button opens the track menu; other child clicks are
     * ignored.
     */
    private final BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        if (view.getId() == R.id.track_menu) {
            //显示选项菜单
            showTrackMenu(view, position);
        }
    };

    /***
     * 设置列表（处理网格和列表的不同显示）
     */
    private void setupList(int viewType){
        // Nothing is wired until both exist. After onDestroyView clears them, this becomes a no-op.
        if (null == trackList||null==adapter){
            return;
        }
        // Listeners are attached again on every call because createAdapter builds a new adapter on
        // each view-mode change.
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(childClickListener);
        adapter.setListener(this);
        trackList.setAdapter(adapter);
        // Only 1 selects the list layout; 0 and any other value fall through to the grid.
        if (viewType == 1){
            //列表
            trackList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
            // A divider is added only when none exists, so repeated switches into list mode do not
            // stack dividers.
            if (trackList.getItemDecorationCount() == 0)
                trackList.addItemDecoration(new ListDividerDecoration(getActivity(), RecyclerView.VERTICAL));
        }else {
            //网格
            trackList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            setupGrid(getActivity(),trackList,tracks);
            // The grid shows no dividers. Removal runs from the last index down so earlier indices
            // stay valid; with two decorations it removes index 1, then index 0.
            try {
                int itemDecorationCount = trackList.getItemDecorationCount();
                for (int i = itemDecorationCount - 1; i >= 0; i--) {
                    trackList.removeItemDecorationAt(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //内部播放切换相关的方法
    /***
     * 刷新或结束页面
     */
    private void scheduleRefresh() {
        // Both branches wait 0.5 s. Aggregate mode closes the page; otherwise it broadcasts the
        // list refresh and redraws. Exceptions are swallowed because getActivity() may no longer be usable
        // by then.
        if (settings.isAutoClose()) { //聚合模式下，直接通知退出
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getActivity().finish();
                    } catch (Exception e) {
                    }
                }
            },500);
        } else {    //非聚合模式下延时0.5秒，然后利用广播通知UI层刷新页面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getActivity() != null) {
                            // The broadcast is limited to this app's package. adapter is read when
                            // the runnable fires, 0.5 s later, not when it is scheduled.
                            getActivity().sendBroadcast(new Intent("android.intent.action.ui.list_notifiy.action").setPackage(AppUtils.getContext().getPackageName()));
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },500);
        }
    }

    /***
     * 释放播放资源
     */
    private void releasePlayback(){
        // This turns shuffle off and clears the queue. It runs both when the view is created and
        // in onDestroyView.
        PlaybackController.setShuffle(false);
        PlaybackController.clearSelected();
    }

    /***
     * 更新适配器中该位置的条目状态
     * @param position
     */
    private void toggleSelection(int position){
        // The count passed on is the list size less what countExtraItems reports for that size, or
        // 0 when no list has been loaded.
        if (adapter != null){
            adapter.toggleSelection(position);
            adapter.updateSelection(false,tracks == null ? 0 : tracks.size() - countExtraItems(tracks.size()));
        }
    }

    /***
     * 头部视图，用于插入到列表中
     */
    private View createHeaderView() {
        View view = null;
        try {
            // The list's parent is passed only for layout params; attachToRoot is false because
            // the adapter adds the header to the list itself.
            view = getLayoutInflater().inflate(R.layout.header_play_random,
                    (ViewGroup) trackList.getParent(), false);
            countText = view.findViewById(R.id.count);
            // Tapping the header shuffles the loaded tracks, but not in edit mode and not when the
            // list is null or empty.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!editMode){
                        if (null != tracks && tracks.size() > 0) {
                            playRandom(tracks);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // On any failure the header is null and countText stays unset, so showTracks skips the
            // count.
            e.printStackTrace();
        }
        return view;
    }

    /***
     * 初始化歌手信息（如果信息已全，则读取并显示信息）
     */
    private void initArtistData(){
        //读取参数
        if (readArguments()){
            // With a missing id nothing is loaded, and settings is never created.
            return;
        }
        settings = new EqualizerSettings(getActivity());
        //读取音频数据
        loadTracks(true, false);

    }

    /**
     * 监听音频数据改变广播
     */
    private void registerTrackReceiver() {
        // Covers four actions: two trigger a full reload, one redraws a single row's artwork, and
        // one redraws the whole list (see onReceive).
        receiver = new TrackChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ui.recent.fragment.action");
        intentFilter.addAction("fenvaro.music.equalizer.visualizer.playlist_detail_remove_notify");
        intentFilter.addAction("album_track_artwork_item_notify");
        intentFilter.addAction("fenvaro.music.equalizer.visualizer.android.intent.action.ui.detail_list_notifiy.action");
        FragmentActivity fragmentActivity = getActivity();
        if (null != fragmentActivity){
            // From Android 13 the overload with an export flag is used, declaring the receiver
            // exported; older releases take no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                fragmentActivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
            }else {
                fragmentActivity.registerReceiver(receiver, intentFilter);
            }
        }
    }

    /***
     * 绑定视图
     */
    private void bindViews() {
        trackList = rootView.findViewById(R.id.track_list);
        emptyView = rootView.findViewById(R.id.empty_view);
        // All item animations are set to zero length so reloads and selection changes redraw at
        // once.
        trackList.getItemAnimator()
                .setAddDuration(0);
        trackList.getItemAnimator()
                .setChangeDuration(0);
        trackList.getItemAnimator()
                .setMoveDuration(0);
        trackList.getItemAnimator()
                .setRemoveDuration(0);
        ((SimpleItemAnimator) trackList.getItemAnimator()).setSupportsChangeAnimations(false);
        loadingBar = rootView.findViewById(R.id.loading_bar);
        titleBar = rootView.findViewById(R.id.title);
        titleBar.setMultiIcon(true);
        titleBar.setMenuIcon(true);
        titleBar.setEqIcon(false);
        titleBar.setSearchIcon(false);
        // Preselects sort code 7, the same code onSortTrackCountClick sends to the activity.
        titleBar.setSort(7);
        // Must come after trackList is bound, because createHeaderView reads the list's parent.
        headerView = createHeaderView();
    }

    /***
     * 创建并初始化音频列表适配器
     */
    private void createAdapter(int viewType) {
        // A new adapter is always built, even when one already exists, so the previous adapter is
        // dropped.
        adapter = null;
        int layout;
        if (viewType == 0){
            //网格布局
            layout = R.layout.grid_track_list_item;
        }else if (viewType == 1){
            //列表布局
            layout = R.layout.horizontal_item_layout;
        }else {
            //默认网格布局
            layout = R.layout.grid_track_list_item;
        }
        adapter = new TrackAdapter(layout, tracks, 1, 0L, viewType);
        adapter.isFirstOnly(false);
        // Stable ids let the RecyclerView match rows across notifyDataSetChanged instead of
        // rebinding them all.
        adapter.setHasStableIds(true);
        // A View can have only one parent, so the header is detached from any previous adapter's
        // container before it is reused.
        ViewParent viewparent = headerView.getParent();
        if (viewparent != null) {
            ((ViewGroup) viewparent).removeAllViews();
        }
        // The header appears only in list mode and only when tracks exist; the grid never shows
        // it. On a freshly built adapter the header count starts at 0.
        if (viewType == 1) {
            // 列表模式
            if (adapter.getHeaderLayoutCount() == 0 && null != tracks && tracks.size() > 0) {
                adapter.addHeaderView(headerView);
            } else {

                adapter.removeHeaderView(headerView);
            }
        } else {
            adapter.removeHeaderView(headerView);
        }
    }

    /***
     * 显示音频选项菜单
     */
    private void showTrackMenu(View anchor, int position) {
        // Source code 5 is the same value onTrackAction passes to NotificationHelper; menu results
        // come back to this fragment as listener.
        TrackPopupMenu menu = new TrackPopupMenu(getActivity(), 5, anchor);
        menu.setData(position, tracks);
        menu.setListener(this);
        menu.show();
    }

    //列表选项相关的方法

    /***
     * 随机播放的方法
     * @param list
     */
    private void playRandom(List list) {
        if (list != null) {
            try {
                // Picks an index in [0, size), e.g. 0 to 3 for four tracks. An empty list would
                // make nextInt throw, but the caught exception only prints, and the header already
                // blocks that case.
                Random random = new Random();
                int position = random.nextInt(list.size());
                PlaybackController.applyPlayMode(5, null, 0);
                PlaybackController.setLooping(true);
                ArrayList<TrackItem> playList = new ArrayList<>(list);
                PlaybackController.playList(getPlayIndex(playList, position), playList);
                ((LibraryActivity) getActivity()).onPlayDismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 刷新适配器
     */
    private void refreshAdapter() {
        // The adapter is built only the first time; later loads just reapply setupList to the same
        // adapter.
        if (adapter == null) {
            createAdapter(viewMode);
        }
        setupList(viewMode);
    }

    /***
     * header visibility switching
     *
     * @param headerVisible click header visible gone？set false or visible
     */
    private void setHeaderVisible(boolean headerVisible) {
        // stop animation
        adapter.setDuration(0);
        // Showing the header requires list mode, a non-empty track list and no header already
        // present; hiding removes it in any mode.
        if (headerVisible) {
            if (viewMode == 1) {
                // 列表模式
                if (adapter.getHeaderLayoutCount() == 0) {
                    if (null != tracks && tracks.size() > 0) {
                        ViewParent viewparent = headerView.getParent();
                        if (viewparent != null) {
                            ((ViewGroup) viewparent).removeAllViews();
                        }
                        adapter.addHeaderView(headerView);
                    }
                }
            }
        } else {
            adapter.removeHeaderView(headerView);
        }
        // restore animator，500ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) adapter.setDuration(300);// default
            }
        }, 500);
    }

    /***
     * 读取入口参数
     * @return true参数缺失（为 -1）
     */
    private boolean readArguments(){
        // When getArguments() is null, artistId stays -1 and the check below fails.
        if (getArguments() != null){
            // Bundle.getLong returns 0 when the key is absent, which also fails the check below.
            artistId = getArguments().getLong("artist_id");
            artistTitle = getArguments().getString("artist_title");//页面标题
        }
        if (artistId <= 0){
            //缺少页面的唯一id参数
            AppUtils.showToast(R.string.fragment_data_exception);
            return true;
        }
        return false;
    }

    // listener

    /***
     * 视图模式发生了变化，更新相应的列表
     * @param viewType 0网格，1列表
     */
    private void changeViewMode(int viewType){
        // Before any load has finished, the mode is not changed; a reload starts instead.
        if (null != tracks){
            viewMode = viewType;
            // The mode is saved globally, so the next onCreateView opens in the same layout.
            EqualizerSettings.getInstance(getActivity()).setViewMode(viewMode);
            createAdapter(viewMode);
            setupList(viewMode);
        }else {
            loadTracks(true, false);
        }
    }

    /***
     * 处理标题栏相关事件
     */
    private void setupTitleListeners() {
        TitleActionListener titleActionListener = new TitleActionListener() {

            @Override
            public void onMultiSelectClick() {
                // Switches the adapter's select mode and reports the full list size as the
                // selectable count to the activity.
                super.onMultiSelectClick();
                //更新图标
                adapter.toggleSelectMode(false,0L);
                if (null != getActivity()){
                    FragmentActivity activity = getActivity();
                    if (activity instanceof LibraryActivity){
                        (((LibraryActivity) activity)).updateSelectedCount(false,
                                tracks == null ? 0 : tracks.size());
                    }
                }
            }

            @Override
            public void onBackClick() {
                //返回
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onSortTitleAscClick() {
                //按名称排序
                super.onSortTitleAscClick();
                // Sorting is handled by the hosting LibraryActivity; a null or different host
                // throws, and the exception is caught and printed.
                try {
                    ((LibraryActivity)getActivity()).onSortOptionSelected(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSortAlbumClick() {
                //按播放次数排序
                super.onSortAlbumClick();
                try {
                    ((LibraryActivity)getActivity()).onSortOptionSelected(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSortTrackCountClick() {
                //默认排序
                super.onSortTrackCountClick();
                try {
                    ((LibraryActivity)getActivity()).onSortOptionSelected(7);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSortArtistClick() {
                //按添加时间正序排序
                super.onSortArtistClick();
                try {
                    ((LibraryActivity)getActivity()).onSortOptionSelected(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSortDurationClick() {
                //按添加时间倒序排序
                super.onSortDurationClick();
                try {
                    ((LibraryActivity)getActivity()).onSortOptionSelected(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSortSongCountClick() {
                //按专辑排序
                super.onSortSongCountClick();
                try {
                    ((LibraryActivity)getActivity()).onSortOptionSelected(6);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSortYearClick() {
                //按歌手排序
                super.onSortYearClick();
                try {
                    ((LibraryActivity)getActivity()).onSortOptionSelected(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSortTitleDescClick() {
                //倒序排序
                super.onSortTitleDescClick();
                try {
                    ((LibraryActivity)getActivity()).onSortOptionSelected(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFilterAllClick() {
                //全选
                super.onFilterAllClick();
                try {
                    ((LibraryActivity)getActivity()).onFilterAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFilterNoneClick() {
                //取消选择
                super.onFilterNoneClick();
                try {
                    ((LibraryActivity)getActivity()).onFilterNone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        titleBar.setTitleOnClickListener(titleActionListener);
        // A no-op listener makes the bar clickable, so taps on it are consumed rather than passed
        // to views behind it.
        titleBar.setOnClickListener(v -> {
        //do nothing
        });
    }

    /***
     * 初始化标题栏相关内容
     */
    private void setupTitleBar(){
        // Called after loadData in onCreateView, so artistTitle has already been read from the
        // arguments.
        titleBar.setTitleBackgroundColor(AppUtils.getColor(R.color.detailHeaderBackground));
        titleBar.setTitleText(artistTitle);
        titleBar.setHomeIcon(false);
        titleBar.setSwitchGiftVisible(false);
    }

    /***
     * 展示歌曲列表
     * @param data
     */
    private void showTracks(List data) {
        if (null != data && data.size() > 0) {
            // Refilling in place keeps the list object other holders already reference; only the
            // very first load assigns data directly.
            if (null != tracks) {
                tracks.clear();
                tracks.addAll(data);
            } else {
                tracks = data;
            }
            if (countText != null) {
                // For example, 12 loaded tracks for which countExtraItems reports 2 would show
                // "(10)".
                countText.setText("(" + (tracks.size() == 0 ? 0 : (tracks.size() - countExtraItems(tracks.size()))) + ")");
            }
            refreshAdapter();
            emptyView.setVisibility(View.GONE);
        } else {
            // Null or empty data clears the list and removes the header but keeps the adapter,
            // then shows the empty view.
            if (null != tracks) {
                tracks.clear();
                if (null != adapter){
                    adapter.removeAllHeaderView();
                    adapter.notifyDataSetChanged();
                }
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 异步加载音频数据
     * @param showProgress 是否显示加载中的 Icon
     * @param finishIfEmpty true音频为空时退出页面
     */
    public void loadTracks(boolean showProgress, boolean finishIfEmpty) {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so only the newest load
        // writes to the page.
        if (null != loadTask && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTracksTask(this, showProgress, finishIfEmpty);
        // Each call creates a new cached thread pool to run the task.
        loadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Public entry point that reads the arguments again before loading.
     */
    public void loadData() {
        initArtistData();
    }

    /**
     * Static and holding the fragment only weakly, so a slow load does not keep the fragment
     * alive; each phase returns quietly if it has been collected.
     */
    private static class LoadTracksTask extends AsyncTask<Void, Void, List> {
        private final boolean showProgress, finishIfEmpty;
        private final WeakReference ownerRef;

        private LoadTracksTask(ArtistDetailFragment fragment, boolean showProgress, boolean finishIfEmpty) {
            super();
            this.showProgress = showProgress;
            this.finishIfEmpty = finishIfEmpty;
            ownerRef = new WeakReference(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ArtistDetailFragment fragment = (ArtistDetailFragment) ownerRef.get();
            if (fragment != null) {
                //显示加载动画
                if (fragment.loadingBar != null && showProgress) {
                    fragment.loadingBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected List doInBackground(Void... voids) {
            //在线程池中加载音频数据
            ArtistDetailFragment fragment = (ArtistDetailFragment) ownerRef.get();
            if (null != fragment) {
                Context context = fragment.getContext();
                if (null != context) {
                    // The repository query runs on the pool thread; the result goes to
                    // onPostExecute on the main thread.
                    List tracks = PlaylistRepository.getArtistTracks(context, fragment.artistId);
                    // prepareTracks runs on the background thread, on the freshly loaded list,
                    // before the UI thread sees it.
                    fragment.prepareTracks(tracks);
                    if (showProgress) {
                        // Adds 500 ms to any load that shows the spinner, so the spinner stays on
                        // screen at least that long.
                        SystemClock.sleep(500);
                    }
                    return tracks;
                }
            }
            // A collected fragment or a missing context yields null, which showTracks treats like
            // an empty result.
            return null;
        }

        /**
         * Only loads started with finishIfEmpty true leave the page when they find no tracks;
         * these are the ones from onTrackUpdated and the receiver.
         */
        private void backIfEmpty(List tracks, ArtistDetailFragment fragment) {
            if (finishIfEmpty) {
                if (tracks == null || tracks.size() == 0) {
                    FragmentActivity activity = fragment.getActivity();
                    if (null != activity) {
                        activity.onBackPressed();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(List tracks) {
            super.onPostExecute(tracks);
            //数据加载完毕并同步到页面
            ArtistDetailFragment fragment = (ArtistDetailFragment) ownerRef.get();
            if (fragment != null) {
                //隐藏加载图标
                if (fragment.loadingBar != null && showProgress) {
                    fragment.loadingBar.setVisibility(View.GONE);
                }
                // 加载成功
                fragment.dataLoaded = true;
                fragment.showTracks(tracks);
                // The page is updated first, and only then does an empty result trigger a back
                // press.
                backIfEmpty(tracks, fragment);
            }
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The enter and exit slides are chosen only by the enter flag; transit and nextAnim are
        // ignored.
        if (enter){
            return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right_menu);
        }
        return AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right_menu);    }

    // Fragment life cycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run first, because every later step uses trackList, titleBar or
        // headerView.
        rootView = inflater.inflate(R.layout.fragment_music_artist_detail, null);
        //绑定视图
        bindViews();
        //处理标题栏相关事件
        setupTitleListeners();
        //加载列表数据
        loadData();
        //处理标题栏
        setupTitleBar();
        //注册广播接收器
        registerTrackReceiver();
        //释放播放资源
        releasePlayback();
        AdManager.getInstance()
                .attachBanner(getActivity(), (ViewGroup) rootView.findViewById(R.id.bannerPlaceholder));
        // Read after the load has started, but onPostExecute runs on this main thread only after
        // onCreateView returns, so the first showTracks already uses the saved mode.
        viewMode = EqualizerSettings.getInstance(getActivity()).getViewMode();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending load is cancelled so it cannot touch this torn-down view. The receiver
        // registered in registerTrackReceiver is released here.
        if (null != loadTask) {
            // cancel(true) also interrupts the background thread if doInBackground is still
            // running.
            loadTask.cancel(true);
            loadTask = null;
        }
        if (null != receiver) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayback();
        // After these are cleared, setupList, onViewModeSelected and the receiver's adapter checks
        // all return early.
        if (null != adapter) {
            adapter = null;
        }
        if (null != trackList){
            trackList = null;
        }
    }

    /**
     * 列表模式改变的监听
     *
     */
    public void onViewModeSelected(int type) {
        // Ignored before an adapter exists, after the view is destroyed, or when the requested
        // mode is already active.
        if (null != adapter && null != trackList && type != viewMode) {
            changeViewMode(type);
        }
    }

    @Override
    public void onTrackUpdated(TrackItem item) {
        // Updates the player's copy of the track, then reloads with finishIfEmpty true, so the
        // page closes if the artist has no tracks left.
        PlaybackController.updateSongInfo(getActivity(), item);
        loadTracks(true, true);
        // The four package-scoped broadcasts below ask other screens, the notification and the
        // widget to refresh.
        AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.detail_update_page").setPackage(AppUtils.getContext().getPackageName()));  //通知详细列表刷新
        AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.notify_notification").setPackage(AppUtils.getContext().getPackageName())); //通知notification刷新
        AppUtils.getContext().sendBroadcast(new Intent("update_widget").setPackage(AppUtils.getContext().getPackageName())); //通知widget刷新
        AppUtils.getContext().sendBroadcast(new Intent("rename_notify_activity").setPackage(AppUtils.getContext().getPackageName())); //通知更名Activity刷新数据
        AppUtils.sendRefresh(getActivity());
    }

    @Override
    public void onTrackAction(long trackId, int trackType) {
        // Passes source code 5, the same value showTrackMenu gives the popup menu.
        NotificationHelper.handleTrackAction(getActivity(), trackId, trackType, 5);
    }

    @Override
    public void onTrackChanged(int position, long id, int type, String name) {
        // Refreshes the row for the changed track in the current adapter.
        NotificationHelper.updateAdapter(adapter, position, id);
    }

    @Override
    public void onTrackDeleted(long trackId) {
        //从播放列表中删除音频
        PlaybackController.deleteSong(AppUtils.getContext(), trackId);
    }

    @Override
    public void onSelectionModeChanged(boolean editMode) {
        // Stored first, so header taps are ignored while selection is active; the header is hidden
        // during selection and comes back afterward.
        this.editMode = editMode;
        //全选隐藏头
        setHeaderVisible(!editMode);
    }

    @Override
    public void onTrackMenuAction(int position, long id, int type, String name) {
        // Passes the menu's row position and track fields straight to NotificationHelper.
        NotificationHelper.addToPlaylist(getActivity(), position, id, type, name);
    }

    /**
     * An inner class so it can call loadTracks and reach the current adapter directly.
     */
    private class TrackChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //在播放器详情中，删除播放列表中的音频时，更新当前的列表
            if (intent.getAction().equals("fenvaro.music.equalizer.visualizer.playlist_detail_remove_notify")) {
                loadTracks(true, true);
            }
            if (intent.getAction().equals("android.intent.action.ui.recent.fragment.action")){
                loadTracks(true, true);
            }
            if (intent.getAction().equals("album_track_artwork_item_notify")){
                if (adapter != null){
                    int artworkPosition = intent.getIntExtra("artwork_position", -1);
                    if (artworkPosition >= 0){
                        // Shifted by the header count; with a header in place, artwork_position 3
                        // redraws adapter item 4. A missing extra defaults to -1 and is ignored.
                        adapter.notifyItemChanged(artworkPosition + adapter.getHeaderLayoutCount());
                    }
                }
            }
            if (intent.getAction().equals("fenvaro.music.equalizer.visualizer.android.intent.action.ui.detail_list_notifiy.action")){
                if (adapter != null){
                    // Redraws the rows from the current list without reloading the data.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
