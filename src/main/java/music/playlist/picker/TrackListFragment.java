/*
 * Shows the tracks of the playlist named by the playlist_id argument, loading them off the main
 * thread with LoadTracksTask and drawing them in a recycler view as a two-column grid or a list.
 * onCreateView wires the views, starts the first load and registers TrackChangeReceiver, whose
 * broadcasts trigger reloads or redraws. Each finished load goes through showTracks, which copies
 * the result into the shared tracks list and builds or refreshes the adapter through bindAdapter.
 * The id 1000 takes its own branch: tracks come from getTopRated, filtered by the stored rating
 * and sort order, under a rating header instead of the shuffle header. Taps start playback through
 * PlaybackController, or toggle selection while select mode is on.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;

import fenvaro.music.player.R;
import fenvaro.music.player.activity.LibraryActivity;
import fenvaro.music.player.activity.SelectTrackAddToPlaylistActivity;
import fenvaro.music.player.adapter.TopRateAdapter;
import fenvaro.music.player.adapter.TrackAdapter;
import fenvaro.music.player.base.BaseApplication;
import fenvaro.music.player.widget.DeepDefaultTitle;
import fenvaro.music.player.widget.WrapContentLinearLayoutManager;
import fenvaro.music.player.widget.recyclerview_fastscroll.views.FastScrollRecyclerView;

import repository.PlaylistRepository;

import decoration.ListDividerDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

import listener.PlaylistEventListener;
import listener.TitleActionListener;

import playback.AdManager;
import playback.PlaybackController;

import listener.TrackEventListener;

import model.TrackItem;

import menu.TrackPopupMenu;

import database.TrackRepository;

import util.ActionNames;
import util.AppUtils;
import util.EqualizerSettings;
import util.NotificationHelper;

public class TrackListFragment extends BaseFragment implements
    TrackEventListener, PlaylistEventListener {

  public static final String TAG = "O";

  FastScrollRecyclerView recyclerView;
  public BaseQuickAdapter adapter;
  private TrackChangeReceiver changeReceiver;
  /**
   * Stays -1 until hasInvalidArguments reads the arguments; any value of 0 or below stops setup
   * with a toast.
   */
  private long playlistId = -1;
  private int ratingValue = 0;
  /**
   * 0 shows the ascending rating label and 1 the descending one; the sort button flips between the
   * two.
   */
  private int sortOrder = 1;
  /**
   * Only 1 selects the list layout with the shuffle header; every other value falls through to the
   * two-column grid.
   */
  private int viewMode = 0;
  /**
   * The same list object is handed to the adapter, so loads clear and refill it rather than
   * replace it.
   */
  private List tracks;
  private LoadTracksTask loadTask;
  private TrackRepository trackRepository;
  private View rootView;
  private View emptyView;
  private TextView emptyText;
  private TextView countText;
  private TextView headerCountText;
  ProgressBar progressBar;
  private RatingBar ratingBar;
  private DeepDefaultTitle titleBar;
  private TrackPopupMenu trackMenu;
  private String playlistName;
  private boolean animateOpen;
  private EqualizerSettings settings;
  private View headerView;
  /**
   * Mirrors the adapter's select mode so the shuffle header ignores taps while tracks are being
   * picked.
   */
  private boolean inSelectMode = false;

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // Slide animations are used only when the caller set playlist_animation; the back action then
    // pops the back stack instead of finishing the activity.
    if (this.animateOpen) {
      return enter
          ? AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_in_right_menu
      )
          : AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_out_right_menu
      );
    } else {
      return super.onCreateAnimation(transit, enter, nextAnim);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // initViews must run first, because the title listeners and the title bar setup use views it
    // looks up.
    this.rootView = inflater.inflate(R.layout.playlist_detail_page
        , null);
    this.initViews();
    this.viewMode = EqualizerSettings.getInstance(getActivity()).getViewMode();
    this.setupTitleListeners();
    this.refreshTracks();
    this.setupTitleBar();
    // Clears any select mode and selection left in PlaybackController, so the new page starts in
    // play mode.
    this.exitSelectMode();
    // Registered on the activity here and unregistered in onDestroy.
    this.registerChangeReceiver();
    return rootView;
  }

  private View createShuffleHeader() {
    View headView = getLayoutInflater()
        .inflate(
            R.layout.playlist_shuffle_header, (ViewGroup) recyclerView.getParent(),
            false
        );
    headerCountText = headView.findViewById(R.id.tv_shuffle_count);
    headView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Random.nextInt needs a positive bound, so an empty or missing list must not reach
        // playShuffled.
        if (!inSelectMode && tracks != null && tracks.size() > 0) {
          playShuffled(tracks);
        }
      }
    });

    return headView;
  }

  private View createRatingHeader(int viewMode) {
    View headView = this.getActivity().getLayoutInflater()
        .inflate(
            R.layout.top_rated_header, (ViewGroup) recyclerView.getParent(),
            false
        );
    // Only mode 0 wires the rating bar, count and sort controls; addRatingHeader always passes 0.
    if (viewMode == 0) {
      ratingBar = headView
          .findViewById(R.id.rb_rating);
      countText = headView.findViewById(R.id.tv_rating_count);
      TextView sortLabel = headView
          .findViewById(R.id.tv_rating_sort);
      RelativeLayout sortBtn = headView
          .findViewById(R.id.rl_rating_sort);
      sortLabel.setText(AppUtils.getString(sortOrder == 0
          ? R.string.lib_sort_rating_asc
          : R.string.lib_sort_rating_desc));
      sortBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Flips 0 to 1 and 1 to 0, persists it, and reloads without the progress bar so the list
          // updates in place.
          sortOrder = sortOrder == 0 ? 1 : 0;
          settings.setSortOrder(sortOrder);
          sortLabel.setText(AppUtils.getString(sortOrder == 0
              ? R.string.lib_sort_rating_asc
              : R.string.lib_sort_rating_desc));
          loadTracks(false);
        }
      });
      ratingBar.setRating(settings.getRating());
      ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
          // Programmatic changes, such as the setRating call just above, are ignored, so only a
          // user's tap saves a rating and reloads.
          if (fromUser) {
            // The float is truncated, so a bar reading 3.5 stores 3.
            ratingValue = (int) rating;
            settings.setRating(ratingValue);
            loadTracks(false);
          }
        }
      });
    }
    return headView;
  }

  private void reloadTracks() {
    this.loadTracks(true);
  }

  public void loadTracks(boolean showProgress) {
    // A running load is cancelled so its late result is dropped: onTracksReady checks isCancelled
    // before touching the views.
    if (this.loadTask != null
        && this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }

    this.loadTask = new TrackListFragment.LoadTracksTask(this, showProgress);
    // Each call runs the task on a freshly created cached pool rather than the AsyncTask default
    // serial executor, so loads do not wait behind each other.
    this.loadTask.executeOnExecutor(Executors.newCachedThreadPool());
  }

  private void registerChangeReceiver() {
    this.changeReceiver = new TrackListFragment.TrackChangeReceiver();
    FragmentActivity activity = getActivity();
    if (activity != null) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("fenvaro.music.equalizer.visualizer.artwork_update_page");
      filter.addAction("fenvaro.music.equalizer.visualizer.playlist_detail_remove_notify");
      filter.addAction("android.intent.action.ui.recent.fragment.action");
      filter.addAction("playlist_track_artwork_item_notify");
      filter.addAction("toprate_track_artwork_item_notify");
      filter.addAction(ActionNames.ACTION_REFRESH);
      filter.addAction("fenvaro.music.equalizer.visualizer.android.intent.action.ui.detail_list_notifiy.action");
      filter.addAction("fenvaro.music.equalizer.visualizer.add_to_playlist");
      // From Android 13 a receiver registered at runtime must state whether it is exported, so the
      // flag is passed only on those versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        activity.registerReceiver(
            changeReceiver, filter, Context.RECEIVER_EXPORTED);
      } else {
        activity.registerReceiver(changeReceiver, filter);
      }
    }
  }

  private void initViews() {
    recyclerView = rootView
        .findViewById(R.id.rv_playlist_tracks);
    emptyText = rootView
        .findViewById(
            R.id.tv_playlist_empty);
    emptyView = rootView
        .findViewById(R.id.ll_playlist_empty);
    // All item animations are set to zero so reloads and header swaps redraw at once without
    // flicker.
    recyclerView.getItemAnimator().setAddDuration(0L);
    recyclerView.getItemAnimator().setChangeDuration(0L);
    recyclerView.getItemAnimator().setMoveDuration(0L);
    recyclerView.getItemAnimator().setRemoveDuration(0L);
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    progressBar = rootView.findViewById(R.id.pb_playlist_loading);
    titleBar = rootView.findViewById(R.id.title_playlist);
    trackRepository = TrackRepository.getInstance(this.getContext());
    this.settings = new EqualizerSettings(getActivity());
    ratingValue = settings.getRating();
    sortOrder = settings.getSortOrder();
    // Starts empty so the adapter always gets a non-null list even before the first load finishes.
    tracks = new ArrayList();
    // With bad arguments the title icons, shuffle header and banner below are not set up.
    if (hasInvalidArguments()) {
      return;
    }
    titleBar.setMultiIcon(playlistId != 1000);
    titleBar.setEqIcon(false);
    titleBar.setSearchIcon(false);
    headerView = createShuffleHeader();
    AdManager.getInstance().attachBanner(getActivity(), (ViewGroup) rootView.findViewById(R.id.ll_playlist_banner));

  }

  private void createAdapter(int viewMode) {
    adapter = null;
    if (playlistId == 1000L) {
      this.adapter = new TopRateAdapter(
          R.layout.top_rated_track_row, tracks);
      addRatingHeader();
    } else {
      // Trace: viewMode 1 gives the list row, while 0 or 2 give the grid row.
      int layoutRes = viewMode != 0 ? (viewMode == 1)
          ? R.layout.playlist_track_list_row : R.layout.playlist_track_grid_row : R.layout.playlist_track_grid_row;
      adapter = new TrackAdapter(
          layoutRes, tracks, 0, playlistId, viewMode);
      adapter.isFirstOnly(false);
      adapter.setHasStableIds(true);

      // A view can belong to only one parent, so the shared header is detached from any previous
      // adapter before it may be added again.
      ViewParent headViewParent = headerView.getParent();
      if (headViewParent != null) {
        ((ViewGroup) headViewParent).removeAllViews();
      }

      // The shuffle header appears only in list mode with at least one track, and only once.
      if (viewMode == 1 && adapter.getHeaderLayoutCount() == 0 && tracks != null && tracks.size() > 0) {
        adapter.addHeaderView(headerView);
      } else {
        adapter.removeHeaderView(headerView);
      }
    }
  }

  private void setupRecyclerView(int viewMode) {
    // Called before any view exists or after onDestroyView has nulled these fields, so both must
    // be checked.
    if (recyclerView == null || adapter == null) {
      return;
    }
    adapter.setOnItemClickListener(this.itemClickListener);
    adapter.setOnItemChildClickListener(this.itemChildClickListener);
    if (adapter instanceof TrackAdapter) {
      ((TrackAdapter) adapter).setListener(this);
    }
    recyclerView.setAdapter(adapter);
    // The id 1000 always uses the single-column list even when the stored view mode is the grid.
    if (viewMode == 1 || playlistId == 1000L) {
      recyclerView
          .setLayoutManager(new WrapContentLinearLayoutManager(
              this.getActivity()));
      // The divider is added only when none exists, so repeated rebinds do not stack dividers.
      if (recyclerView.getItemDecorationCount() == 0)
        recyclerView.addItemDecoration(new ListDividerDecoration(
            this.getActivity(), RecyclerView.VERTICAL));
    } else {
      recyclerView.setLayoutManager(
          new GridLayoutManager(this.getActivity(), 2));
      setupGrid(this.getActivity(), recyclerView, this.tracks);

      try {
        int decorationCount = this.recyclerView.getItemDecorationCount();
        // Decorations are removed from the last index down, so earlier indices stay valid while
        // the grid drops the list divider.
        for (int i = decorationCount - 1; i >= 0;
             i--) {
          this.recyclerView.removeItemDecorationAt(i);
        }
      } catch (Exception exception) {
      }
    }

  }

  private void playShuffled(List tracks) {
    if (tracks != null) {
      try {
        int len = tracks.size();
        Random random = new Random();
        // Picks a uniform start index in [0, len); with 10 tracks it is 0 to 9, passed through
        // getPlayIndex with the queue.
        int index = random.nextInt(len);
        PlaybackController.applyPlayMode(5, null
            , 0);
        PlaybackController.setLooping(true);
        // The queue is a copy, so later reloads that clear and refill tracks do not change what is
        // playing.
        ArrayList queue = new ArrayList(tracks);
        PlaybackController.playList(this.getPlayIndex(queue, index), queue);
        ((LibraryActivity) this.getActivity()).onPlayDismiss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void bindAdapter() {
    // Trace for id 1000: the first call builds the adapter and binds it here; the check below then
    // sees a non-null adapter and skips a second bind.
    if (adapter == null) {
      createAdapter(viewMode);
      if (playlistId == 1000) {
        setupRecyclerView(viewMode);
      }
    } else {
      // Later loads for id 1000 only redraw, because the refilled list is the same object the
      // adapter holds.
      if (playlistId == 1000) {
        adapter.notifyItemRangeChanged(0, adapter
            .getItemCount());
      }
    }

    // Other playlists rebind on every load, so the header and layout manager follow the current
    // track count and view mode.
    if (playlistId != 1000 || ((playlistId == 1000)
        && adapter == null)) {
      setupRecyclerView(viewMode);
    }
  }

  private void updateHeaderVisibility(boolean visible) {
    // Header changes happen without item animation; the 300 ms duration is restored 500 ms later,
    // by which time the change is drawn.
    adapter.setDuration(0);
    if (visible) {
      if (viewMode == 1 && adapter.getHeaderLayoutCount() == 0 && tracks != null && tracks.size() > 0) {
        ViewParent headViewParent = headerView.getParent();
        if (headViewParent != null) {
          ((ViewGroup) headViewParent).removeAllViews();
        }
        adapter.addHeaderView(headerView);
      }
    } else {
      adapter.removeHeaderView(headerView);
    }
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (adapter != null) adapter.setDuration(300);
      }
    }, 500);
  }

  private boolean hasInvalidArguments() {
    if (this.getArguments() != null) {
      // Bundle.getLong returns 0 when the key is absent, which the check below rejects like the
      // default -1.
      playlistId = this.getArguments()
          .getLong("playlist_id");
      playlistName = this.getArguments().getString("playlist_name");
      animateOpen = this.getArguments().getBoolean("playlist_animation");
    }

    if (playlistId <= 0L) {
      AppUtils.showToast(R.string.lib_playlist_bad_args);
      return true;
    }
    return false;
  }

  private void switchViewMode(final int viewMode) {
    // With no list yet, a plain reload is done instead and the requested mode is not saved.
    if (tracks == null) {
      this.loadTracks(false);
    } else {
      this.viewMode = viewMode;
      // The mode is saved in the shared settings, so onCreateView restores it next time.
      EqualizerSettings.getInstance(getActivity()).setViewMode(this.viewMode);
      this.createAdapter(this.viewMode);
      this.setupRecyclerView(this.viewMode);
    }
  }

  private void setupTitleListeners() {
    // The sort callbacks forward a fixed option number to LibraryActivity; a host of another type
    // makes the cast throw, which is caught and logged.
    final TitleActionListener titleListener = new TitleActionListener() {

      @Override
      public void onFilterNoneClick() {
        super.onFilterNoneClick();
        try {
          ((LibraryActivity) getActivity()).onFilterNone();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFilterAllClick() {
        super.onFilterAllClick();
        try {
          ((LibraryActivity) getActivity()).onFilterAll();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSortTitleDescClick() {
        super.onSortTitleDescClick();
        try {
          ((LibraryActivity) getActivity()).onSortOptionSelected(1);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSortYearClick() {
        super.onSortYearClick();
        try {
          ((LibraryActivity) getActivity()).onSortOptionSelected(5);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSortSongCountClick() {
        super.onSortSongCountClick();
        try {
          ((LibraryActivity) getActivity()).onSortOptionSelected(6);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSortDurationClick() {
        super.onSortDurationClick();
        try {
          ((LibraryActivity) getActivity()).onSortOptionSelected(4);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSortArtistClick() {
        super.onSortArtistClick();
        try {
          ((LibraryActivity) getActivity()).onSortOptionSelected(3);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSortTrackCountClick() {
        super.onSortTrackCountClick();
        try {
          ((LibraryActivity) getActivity()).onSortOptionSelected(7);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSortAlbumClick() {
        super.onSortAlbumClick();
        try {
          ((LibraryActivity) getActivity()).onSortOptionSelected(2);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onSortTitleAscClick() {
        super.onSortTitleAscClick();
        try {
          ((LibraryActivity) getActivity()).onSortOptionSelected(0);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onBackClick() {
        if (animateOpen) {
          getActivity().getSupportFragmentManager().popBackStack();
        } else {
          getActivity().finish();
        }
      }

      @Override
      public void onMultiSelectClick() {
        super.onMultiSelectClick();
        // Only TrackAdapter supports select mode; the count starts at false and the full list
        // size.
        if (adapter != null && adapter instanceof TrackAdapter) {
          ((TrackAdapter) adapter).toggleSelectMode(true, playlistId);
        }
        if (getActivity() != null) {
          FragmentActivity activity = getActivity();
          if (activity instanceof LibraryActivity) {
            ((LibraryActivity) activity)
                .updateSelectedCount(
                    false,
                    tracks == null ? 0 : tracks.size()
                );
          }
        }
      }

      @Override
      public void onTitleClick() {
        super.onTitleClick();

        openAddToPlaylist(playlistName);
      }
    };

    titleBar.setTitleOnClickListener(titleListener);
    // Tapping the empty-list text opens the picker for adding tracks to this playlist.
    emptyText.setOnClickListener((v) -> openAddToPlaylist(playlistName));

    // Empty listeners make these views clickable, so taps stop here instead of reaching views
    // underneath.
    titleBar.setOnClickListener((v) -> {
    });
    rootView.findViewById(R.id.ll_playlist_root).setOnClickListener((v) -> {
    });
  }

  private void setupTitleBar() {
    titleBar.setTitleBackgroundColor(
        AppUtils.getColor(
            R.color.library_title_background));
    titleBar.setTitleText(playlistName);
    titleBar.setHomeIcon(false);
    // Menu, add and multi-select icons are hidden for id 1000, so its tracks are only rated and
    // played, not edited.
    titleBar.setMenuIcon(playlistId != 1000);
    titleBar.setEqIcon(false);
    titleBar.setAddIcon(playlistId != 1000);
    titleBar.setSort(10);
    titleBar.setSwitchGiftVisible(false);
  }

  public void openAddToPlaylist(String name) {
    // Keeps the name so the title tap passes the latest name to the next picker launch.
    playlistName = name;
    SelectTrackAddToPlaylistActivity.start(
        TrackListFragment.this.getContext(), playlistId, name);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (changeReceiver != null) {
      // Uses the activity because the receiver was registered on it; it must still be attached
      // here for the call to work.
      getActivity().unregisterReceiver(changeReceiver);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Select mode lives in PlaybackController, so it is cleared when the view goes away, or the
    // next page would open in select mode.
    exitSelectMode();

    if (adapter != null) {
      // Dropping the adapter makes the next onCreateView build a fresh one, and makes setViewMode
      // ignore calls until then.
      adapter = null;
    }
    if (recyclerView != null) {
      recyclerView = null;
    }
  }

  public void refreshTracks() {
    this.reloadTracks();
  }

  private void showTracks(List tracks) {
    if (playlistId == 1000) {
      // For id 1000 even an empty result is bound, so the rating header stays visible to change
      // the filter.
      if (tracks != null && tracks.size() >= 0) {
        if (this.tracks != null) {
          this.tracks.clear();
          this.tracks.addAll(tracks);
        } else {
          this.tracks = tracks;
        }
        if (this.headerCountText != null) {
          // The header count leaves out what countExtraItems reports; an empty list shows (0)
          // without calling it.
          this.headerCountText.setText("(" + ((this.tracks.size() == 0) ? 0 : (this.tracks.size() - countExtraItems(this.tracks.size()))) + ")");
        }
        bindAdapter();
        if (this.countText != null) {
          this.countText.setText(this.tracks.size() + " " + AppUtils.getString(
              R.string.lib_songs));
        }
      }
    } else if (tracks != null && tracks.size() > 0) {
      if (this.tracks != null) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
      } else {
        this.tracks = tracks;
      }
      if (this.headerCountText != null) {
        this.headerCountText.setText("(" + ((this.tracks.size() == 0) ? 0 : (this.tracks.size() - countExtraItems(this.tracks.size()))) + ")");
      }
      bindAdapter();
      if (this.countText != null) {
        this.countText.setText(this.tracks.size() + " " + AppUtils.getString(
            R.string.lib_songs));
      }
      this.emptyView.setVisibility(View.GONE);
      this.emptyText.setVisibility(View.GONE);
    } else {
      try {
        if (this.tracks != null) {
          this.tracks.clear();
          // Here the list is empty, so this clears the shared list; headers are removed and the
          // adapter redrawn so stale rows vanish.
          this.tracks.addAll(tracks);
          if (adapter != null) {
            adapter.removeAllHeaderView();
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
          }
        }
        this.emptyView.setVisibility(View.VISIBLE);
        this.emptyText.setVisibility(View.VISIBLE);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onTrackUpdated(TrackItem item) {
    // The list is reloaded, then app-scoped broadcasts tell other screens, the notification and
    // the widget to refresh; setPackage keeps them inside this app.
    PlaybackController.updateSongInfo(getActivity(), item);
    reloadTracks();
    AppUtils.getContext().sendBroadcast(new Intent(
        "fenvaro.music.equalizer.visualizer.detail_update_page").setPackage(
        AppUtils.getContext().getPackageName()));
    AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.notify_notification").setPackage(AppUtils.getContext().getPackageName()));
    AppUtils.getContext().sendBroadcast(new Intent("update_widget")
        .setPackage(
            AppUtils.getContext().getPackageName()));
    AppUtils.getContext().sendBroadcast(new Intent("rename_notify_activity")
        .setPackage(
            AppUtils.getContext().getPackageName()));
    AppUtils.sendRefresh(getActivity());
  }

  private static class LoadTracksTask extends
      AsyncTask<Void, Void, List> {

    /**
     * Weak, so a running load does not keep a destroyed fragment in memory; a cleared reference
     * makes both callbacks do nothing.
     */
    private WeakReference fragmentRef;
    private boolean showProgress;

    /**
     * Runs on the worker thread and reads fragment fields directly, so it uses whatever rating and
     * sort order were set when it runs.
     */
    protected List queryTracks(Void... voids) {
      TrackListFragment fragment = (TrackListFragment) fragmentRef.get();
      List trackList = null;
      if (fragment != null) {
        if (fragment.playlistId == 1000) {
          trackList = fragment.trackRepository.getTopRated(fragment
              .ratingValue, fragment.sortOrder, BaseApplication.topRatedOption);
        } else {
          trackList = PlaylistRepository.getPlaylistTracks(AppUtils.getContext(),
              fragment.playlistId
          );
          fragment.prepareTracks(trackList);
        }
        if (this.showProgress) {
          // Delays the result so the progress bar stays visible for at least half a second on a
          // visible reload.
          SystemClock.sleep(500L);
        }
      }

      return trackList;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      TrackListFragment fragment = (TrackListFragment) fragmentRef.get();
      if (fragment != null
          && fragment.progressBar != null
          && this.showProgress) {
        fragment.progressBar
            .setVisibility(View.VISIBLE);
      }
    }

    protected void onTracksReady(List list) {
      // Runs on the main thread via onPostExecute; a cancelled task skips the view work so only
      // the newest load reaches showTracks.
      super.onPostExecute(list);
      if (!isCancelled()) {
        TrackListFragment fragment = (TrackListFragment) fragmentRef.get();
        if (fragment != null) {
          if (fragment.progressBar != null) {
            fragment.progressBar
                .setVisibility(View.GONE);
          }

          fragment.showTracks(list);
        }
      }
    }

    @Override
    protected List doInBackground(Void... voids) {
      return queryTracks(voids);
    }

    @Override
    protected void onPostExecute(List list) {
      onTracksReady(list);
    }

    private LoadTracksTask(TrackListFragment fragment, boolean showProgress) {
      super();
      this.showProgress = showProgress;
      this.fragmentRef = new WeakReference(
          fragment);
    }

  }

  private class TrackChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Several actions only reload without the progress bar; the artwork and list notices just
      // redraw rows.
      if (intent.getAction().equals(
          "fenvaro.music.equalizer.visualizer.playlist_detail_remove_notify")) {
        loadTracks(false);
      }

      if (intent.getAction().equals(
          "android.intent.action.ui.recent.fragment.action")) {
        loadTracks(false);
      }

      if (intent.getAction().equals("playlist_track_artwork_item_notify")
          || intent.getAction().equals("toprate_track_artwork_item_notify")) {
        if (adapter != null) {
          // Without a position extra the index is -1 and nothing is redrawn.
          int index = intent.getIntExtra("artwork_position", -1);
          if (index >= 0) {
            if (adapter instanceof TopRateAdapter) {
              adapter.notifyItemRangeChanged(0,
                  adapter.getItemCount());
            } else if (adapter instanceof TrackAdapter) {
              // Adapter positions count headers, so the index is shifted: index 3 with the shuffle
              // header present redraws position 4.
              adapter.notifyItemChanged(index +
                  adapter.getHeaderLayoutCount());
            }
          }
        }
      }
      if (intent.getAction().equals(ActionNames.ACTION_REFRESH))
        loadTracks(false);

      if (intent.getAction().equals("fenvaro.music.equalizer.visualizer.android.intent.action.ui.detail_list_notifiy.action")) {
        if (adapter != null) {
          adapter.notifyItemRangeChanged(0,
              adapter.getItemCount());
        }
      }

      if (intent.getAction().equals(
          "fenvaro.music.equalizer.visualizer.artwork_update_page")) {
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }

      if (intent.getAction().equals(
          "fenvaro.music.equalizer.visualizer.add_to_playlist")) {
        loadTracks(false);
      }
    }
  }

  private void addRatingHeader() {
    if (getActivity() != null) {
      View header = createRatingHeader(0);
      // Called only while the adapter is created for id 1000, so it gets exactly one rating
      // header.
      adapter.addHeaderView(header);
    }
  }

  // Either closes the host activity or refreshes the list shortly after playback starts.
  private void handlePlayStarted() {
    if (settings.isAutoClose()) {
      // The half-second delay lets playback start before the activity finishes.
      new Handler().postDelayed(() -> {
        try {
          if (getActivity() != null) {
            getActivity().finish();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }, 500);
      return;
    }
    new Handler().postDelayed(() -> {
      if (getActivity() != null) {
        getActivity().sendBroadcast(new Intent("android.intent.action.ui.list_notifiy.action")
            .setPackage(AppUtils.getContext().getPackageName()));
        // Redraws every row after the delay so the now-playing state shows; other pages get the
        // list broadcast too.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
      }
    }, 500);
  }

  private void exitSelectMode() {
    PlaybackController.setSelectMode(false);
    PlaybackController.clearSelected();
  }

  private void showTrackMenu(View parent, int position) {
    this.trackMenu = new TrackPopupMenu(
        this.getActivity(), 7, parent);
    this.trackMenu.setData(position, this.tracks);
    this.trackMenu.setPlaylistId(this.playlistId);
    this.trackMenu.setListener(this);
    this.trackMenu.show();
  }

  private void toggleSelection(int position) {
    if (adapter != null) {
      if (adapter instanceof TrackAdapter) {
        ((TrackAdapter) adapter).toggleSelection(position);
        ((TrackAdapter) adapter).updateSelection(false, tracks == null ? 0 : (tracks.size() - countExtraItems(tracks.size())));
      }
    }
  }

  private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      // Outside select mode a tap plays a copy of the whole list from the tapped row; in select
      // mode id 1000 ignores taps.
      if (!PlaybackController.isSelectMode()) {
        PlaybackController.setLooping(true);
        ArrayList queue = new ArrayList(tracks);
        PlaybackController.playList(getPlayIndex(queue, position), queue);
        handlePlayStarted();
      } else if (PlaybackController.isSelectMode()) {
        if (playlistId != 1000) {
          toggleSelection(position);
        }
      }
    }
  };

  private final BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = (adapter, view, position) -> {
    // Only the row's menu button is handled; other child clicks are ignored.
    switch (view.getId()) {
      case R.id.track_menu:
        showTrackMenu(view, position);
        break;
    }
  };

  @Override
  public void onTrackAction(long id, int type) {
    // The last argument picks 8 for id 1000 and 7 for other playlists, as NotificationHelper
    // expects.
    NotificationHelper.handleTrackAction(this.getActivity(), id, type, this.playlistId == 1000 ? 8 : 7);
  }

  @Override
  public void onTrackChanged(int action, long trackId, int type, String path) {
    NotificationHelper.updateAdapter(this.adapter, action, trackId);
  }

  @Override
  public void onTrackMenuAction(int actionType, long trackId, int menuType, String title) {
    NotificationHelper.addToPlaylist(this.getActivity(), actionType, trackId, menuType, title);
  }

  /**
   * In select mode, the shuffle header is removed, and its click handler also ignores taps.
   */
  @Override
  public void onSelectionModeChanged(boolean selectMode) {
    // When select mode ends, the header comes back only in list mode with at least one track.
    this.inSelectMode = selectMode;
    updateHeaderVisibility(!selectMode);
  }

  @Override
  public void onTrackDeleted(long trackId) {
    NotificationHelper.handleTrackAction(getActivity(), trackId, NotificationHelper.ACTION_QUEUE, 7);
  }

  public void setViewMode(int viewMode) {
    // Ignored before the view exists, after onDestroyView, or when the mode does not change, so
    // the adapter is not rebuilt for nothing.
    if (adapter == null || recyclerView == null) return;
    if (viewMode == this.viewMode) return;
    switchViewMode(viewMode);
  }
}
