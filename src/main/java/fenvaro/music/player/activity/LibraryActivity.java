/*
 * Runs the music library screen: a tabbed pager of list fragments, a header showing the current
 * track, a banner container, and a fragment container that can lay a detail page over the pager.
 * onCreate sets up the views, title bar, pager, listeners and a broadcast receiver in a fixed
 * order. Menu, sort, filter and select-bar clicks all go to handleMenuAction, which acts on
 * whatever getCurrentFragment returns. Select mode and the selected tracks live in
 * PlaybackController; broadcasts from the list pages drive the select title, tab visibility, pager
 * scrolling and fab position. Playback callbacks refresh the header, and onResume closes the
 * screen when the music service is not running or PlaybackController holds no service.
 */
package fenvaro.music.player.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import jp.wasabeef.glide.transformations.BlurTransformation;

import fenvaro.music.player.R;
import fenvaro.music.player.adapter.TrackAdapter;
import fenvaro.music.player.service.MusicService;
import fenvaro.music.player.widget.AnimFab;
import fenvaro.music.player.widget.DeepDefaultTitle;
import fenvaro.music.player.widget.DeepSelectTitle;
import fenvaro.music.player.widget.NoScrollTabLayout;
import fenvaro.music.player.widget.NoScrollViewPager;

import listener.PlayDismissListener;
import listener.PlaybackListener;
import listener.QueueListener;
import listener.ShuffleCallback;
import listener.TitleActionListener;
import listener.WindowCallback;

import java.util.List;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import music.playlist.picker.AlbumDetailLauncher;
import music.playlist.picker.AlbumListFragment;
import music.playlist.picker.ArtistDetailFragment;
import fragment.ArtistListFragment;
import fragment.ComposerListFragment;
import fragment.FavoritesFragment;
import fragment.FolderListFragment;
import fragment.GenreDetailFragment;
import fragment.PlaylistListFragment;
import fragment.SongListFragment;
import music.playlist.picker.TrackListFragment;
import music.playlist.picker.TracksFragment;

import menu.PopupHelper;
import repository.PlaylistRepository;
import callback.ConfirmCallback;
import helper.CutterInfo;
import helper.ConfirmDialog;
import operation.PlaylistOperations;
import pager.PagerAdapter;
import playback.AdManager;
import playback.PlaybackController;
import util.EqualizerSettings;
import util.ActionNames;
import util.NotificationHelper;
import util.ToastUtils;
import util.ImageLoader;
import util.AppUtils;
import database.TrackRepository;
import model.TrackItem;
import ads.callback.LoadFailureListener;

/**
 * onCreate registers this as PlaybackController's playback listener and onDestroy removes it. It
 * also takes search-dismiss, fab shuffle, artwork load-failure, window alpha and queue callbacks
 * through the interfaces it implements.
 */
public class LibraryActivity extends AppCompatActivity implements PlayDismissListener, ShuffleCallback, LoadFailureListener ,
        PlaybackListener, WindowCallback, QueueListener {
    /**
     * onDestroy releases this and sets it to null, so code that may run afterwards, such as
     * updatePageIndicators, checks it for null first.
     */
    public DeepDefaultTitle defaultTitle;
    private ImageView headerImage;
    /**
     * Select mode toggles its scrolling through setScroll in updateSelectionState.
     */
    private NoScrollViewPager viewPager;
    private AnimFab fab;
    private NoScrollTabLayout tabLayout;
    /**
     * The popup menu is built once in setupViewPager. Until then it is null, which resetHelper,
     * onMetaChanged and onMenuItemClick guard against.
     */
    private PopupHelper helper;
    private PagerAdapter pagerAdapter;
    /**
     * bindViews does not look this up. ensureSelectTitle finds it the first time a select event
     * needs it.
     */
    private DeepSelectTitle selectTitle;

    /**
     * Set only by addSelectedToPlaylist and cleared by the playlist fragment broadcast or when
     * select mode ends. So only the first such broadcast after an add leaves select mode;
     * unrelated broadcasts of the same action are ignored.
     */
    private boolean pendingReload = false;
    /**
     * Stores the last selected pager page, read back in setupViewPager, and the auto-close flag
     * read in onPlayDismiss.
     */
    private EqualizerSettings prefsHelper;

    private ActionReceiver actionReceiver;
    /**
     * Set from each select-UI broadcast and 0 unless that broadcast marks a playlist detail page.
     * In removeSelectedTracks, the value 1000 sends removal through TrackRepository; any other
     * value goes to PlaylistRepository.
     */
    private long currentPlaylistId = 0L;
    /**
     * Its child count tells which page is on screen. Zero means the pager page is current;
     * otherwise a detail fragment covers it. getCurrentFragment, updateSelectionState and
     * handleCutterIntent all rely on this.
     */
    private FrameLayout fragmentContainer;
    private LinearLayout miniPlayerBar;
    private MaterialSearchView searchView;
    private String[] tabTitles;
    private ImageView artworkImage;
    private TextView titleText;
    private TextView artistText;
    private ImageView shuffleButton;
    private ImageView menuButton;
    private LinearLayout backButton;
    private ImageView backgroundArt;
    private RelativeLayout relativeRoot;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Only page selection matters here. Scroll progress and scroll-state changes are ignored.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updatePageIndicators(position);
            // Saving the page means the next onCreate opens on the same tab through setupViewPager
            // and initFromIntent.
            prefsHelper.setLastPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // 清空播放队列
    private void clearQueue() {
        // Stops playback, resets the queue position to 0 and sets an empty id array as the queue,
        // in that order. onMetaChanged then refreshes the header from whatever PlaybackController
        // now reports as the current song.
        PlaybackController.stopAll();
        PlaybackController.setQueuePosition(0);
        PlaybackController.setQueueIds(new long[0]);

        onMetaChanged(true);
    }

    // 退出选择模式并清空已选曲目
    private void clearSelection() {
        // Called at both the start and the end of the activity's life, so the selection in
        // PlaybackController does not carry over between instances of this screen.
        PlaybackController.setSelectMode(false);
        PlaybackController.clearSelected();
    }

    // 删除选中曲目
    private void deleteTracks(long[] ids) {
        // PlaylistRepository does the deletion; only its completion callback acts. The ids come
        // from the caller, while onComplete reads the selection again from PlaybackController.
        PlaylistRepository.deleteTracks(this, ids, new PlaylistOperations.Callback() {
            @Override
            public void onStart() {
                // no-op
            }

            @Override
            public void onComplete(List paths) {
                // The selection must still hold the deleted tracks at this point. Select mode is
                // left only afterwards, through runTabAction(0).
                PlaybackController.deleteSongs(LibraryActivity.this, PlaybackController.getSelectedTracks());
                runTabAction(0);
            }

            @Override
            public void onProgress(int done, int total, long id) {
                // no-op
            }
        });
    }

    // 更新选择标题
    private void updateSelectTitle(boolean selectedEmpty, boolean selected) {
        // ensureSelectTitle may be finding the view for the first time, so the null check still
        // guards against a layout without the select bar.
        ensureSelectTitle();
        if (selectTitle != null) {
            selectTitle.show(selectedEmpty, selected);
        }
    }

    // stage 0: 选择操作，1: 排序，2: 筛选
    private void handleMenuAction(int stage, int selection) {
        // The pager index is checked only for the first two branches. Every other branch is chosen
        // by fragment type, so it also matches a detail page in the container. Example: the title
        // bar's duration sort calls onSortOptionSelected(4), which becomes handleMenuAction(1, 4);
        // on page 1 with TracksFragment that stores the order with duration descending and reloads
        // with loadTracks(false).
        int pageIndex = viewPager.getCurrentItem();
        Fragment fragment = getCurrentFragment();

        // On the song list page, stage 0 handles select actions and stage 2 applies a filter. A
        // sort request (stage 1) does nothing here.
        if (pageIndex == 0 && fragment instanceof SongListFragment) {
            SongListFragment songFragment = (SongListFragment) fragment;
            if (stage != 0) {
                if (stage != 1 && stage == 2) {
                    songFragment.applyFilter(selection);
                }
            } else if (songFragment.adapter != null) {
                // Selection 0 leaves select mode and 1 selects all. Any other value is ignored on
                // this page.
                if (selection == 0) songFragment.adapter.toggleSelectMode(false, 0L);
                else if (selection == 1) songFragment.adapter.selectAll();
            }
        } else if (pageIndex == 1 && fragment instanceof TracksFragment) {
            TracksFragment tracksFragment = (TracksFragment) fragment;
            if (stage != 0) {
                if (stage == 1) {
                    // Each order string is a column name, optionally followed by DESC, handed to
                    // PlaylistRepository for later loads.
                    if (selection == 0) PlaylistRepository.setTrackSortOrder(this, "title_key");
                    else if (selection == 1) PlaylistRepository.setTrackSortOrder(this, "title_key DESC");
                    else if (selection == 2) PlaylistRepository.setTrackSortOrder(this, "album");
                    else if (selection == 3) PlaylistRepository.setTrackSortOrder(this, "artist");
                    else if (selection == 4) PlaylistRepository.setTrackSortOrder(this, "duration DESC");
                    else if (selection == 5) PlaylistRepository.setTrackSortOrder(this, "year DESC");

                    tracksFragment.loadTracks(false);
                } else if (stage == 2) {
                    // On this page, stage 2 switches the layout mode rather than filtering.
                    tracksFragment.setLayoutMode(selection);
                }
            } else if (tracksFragment.adapter != null) {
                if (selection == 0) tracksFragment.adapter.toggleSelectMode(false, 0L);
                else if (selection == 1) tracksFragment.adapter.selectAll();
            }
        } else if (fragment instanceof ArtistListFragment) {
            ArtistListFragment artistFragment = (ArtistListFragment) fragment;
            if (stage != 0) {
                if (stage == 1) {
                    if (selection == 0) PlaylistRepository.setArtistSortOrder(this, "artist_key");
                    else if (selection == 1) PlaylistRepository.setArtistSortOrder(this, "artist_key DESC");
                    else if (selection == 6) PlaylistRepository.setArtistSortOrder(this, "number_of_tracks DESC");
                    else if (selection == 7) PlaylistRepository.setArtistSortOrder(this, "number_of_tracks DESC");

                    artistFragment.reload(false);
                }
            }
        } else if (fragment instanceof AlbumListFragment) {
            // Album sorting maps selections 0, 1, 3, 5 and 6. With 2 or 4 the stored order stays
            // and fetchAlbums still runs. Stage 2 switches the view mode.
            AlbumListFragment albumFragment = (AlbumListFragment) fragment;
            if (stage != 0) {
                if (stage == 1) {
                    if (selection == 0) PlaylistRepository.setAlbumSortOrder(this, "album_key");
                    else if (selection == 1) PlaylistRepository.setAlbumSortOrder(this, "album_key DESC");
                    else if (selection == 5) PlaylistRepository.setAlbumSortOrder(this, "minyear DESC");
                    else if (selection == 3) PlaylistRepository.setAlbumSortOrder(this, "artist");
                    else if (selection == 6) PlaylistRepository.setAlbumSortOrder(this, "numsongs DESC");

                    albumFragment.fetchAlbums(false);
                } else if (stage == 2) {
                    albumFragment.setViewMode(selection);
                }
            }
        } else if (fragment instanceof ComposerListFragment) {
            // Composers sort by name in either direction. Stage 2 filters; there are no select
            // actions.
            ComposerListFragment composerFragment = (ComposerListFragment) fragment;
            if (stage != 0) {
                if (stage == 1) {
                    if (selection == 0) PlaylistRepository.setComposerSortOrder(this, "name");
                    else if (selection == 1) PlaylistRepository.setComposerSortOrder(this, "name DESC");

                    composerFragment.reload(false);
                } else if (stage == 2) {
                    composerFragment.applyFilter(selection);
                }
            }
        } else if (fragment instanceof FolderListFragment) {
            // The folder list reacts only to stage 2, which applies the filter.
            FolderListFragment folderFragment = (FolderListFragment) fragment;
            if (stage != 0 && stage != 1 && stage == 2) folderFragment.applyFilter(selection);
        } else if (fragment instanceof PlaylistListFragment) {
            // Playlists sort by name in either direction. Stage 2 filters.
            PlaylistListFragment playlistFragment = (PlaylistListFragment) fragment;
            if (stage != 0) {
                if (stage == 1) {
                    if (selection == 0) PlaylistRepository.setPlaylistSortOrder(this, "name");
                    else if (selection == 1) PlaylistRepository.setPlaylistSortOrder(this, "name DESC");

                    playlistFragment.reload(false);
                } else if (stage == 2) {
                    playlistFragment.applyFilter(selection);
                }
            }
        } else if (fragment instanceof FavoritesFragment) {
            // Favorites map sort selections 0, 1, 4 and 5. In stage 0, any selection other than 0
            // selects all, not only 1.
            FavoritesFragment favoritesFragment = (FavoritesFragment) fragment;
            if (stage != 0) {
                if (stage == 1) {
                    if (selection == 0) PlaylistRepository.setFavoritesSortOrder(this, "title_key");
                    else if (selection == 1) PlaylistRepository.setFavoritesSortOrder(this, "title_key DESC");
                    else if (selection == 4) PlaylistRepository.setFavoritesSortOrder(this, "duration DESC");
                    else if (selection == 5) PlaylistRepository.setFavoritesSortOrder(this, "year DESC");

                    favoritesFragment.reload(false, false);
                } else if (stage == 2) {
                    favoritesFragment.applyFilter(selection);
                }
            } else if (favoritesFragment.adapter != null) {
                if (selection == 0) favoritesFragment.adapter.toggleSelectMode(false, 0L);
                else favoritesFragment.adapter.selectAll();
            }
        } else if (fragment instanceof ArtistDetailFragment) {
            // Same sort table as favorites. Stage 2 goes to onViewModeSelected, and in stage 0 any
            // non-zero selection selects all.
            ArtistDetailFragment artistDetailFragment = (ArtistDetailFragment) fragment;
            if (stage != 0) {
                if (stage == 1) {
                    if (selection == 0) PlaylistRepository.setArtistDetailSortOrder(this, "title_key");
                    else if (selection == 1) PlaylistRepository.setArtistDetailSortOrder(this, "title_key DESC");
                    else if (selection == 4) PlaylistRepository.setArtistDetailSortOrder(this, "duration DESC");
                    else if (selection == 5) PlaylistRepository.setArtistDetailSortOrder(this, "year DESC");

                    artistDetailFragment.loadTracks(false, false);
                } else if (stage == 2) {
                    artistDetailFragment.onViewModeSelected(selection);
                }
            } else if (artistDetailFragment.adapter != null) {
                if (selection == 0) artistDetailFragment.adapter.toggleSelectMode(false, 0L);
                else artistDetailFragment.adapter.selectAll();
            }
        } else if (fragment != null && fragment instanceof GenreDetailFragment) {
            // Genre detail uses the same six-entry sort table as the tracks page. Stage 2 filters.
            GenreDetailFragment genreDetailFragment = (GenreDetailFragment) fragment;
            if (stage != 0) {
                if (stage == 1) {
                    if (selection == 0) PlaylistRepository.setGenreDetailSortOrder(this, "title_key");
                    else if (selection == 1) PlaylistRepository.setGenreDetailSortOrder(this, "title_key DESC");
                    else if (selection == 2) PlaylistRepository.setGenreDetailSortOrder(this, "album");
                    else if (selection == 3) PlaylistRepository.setGenreDetailSortOrder(this, "artist");
                    else if (selection == 4) PlaylistRepository.setGenreDetailSortOrder(this, "duration DESC");
                    else if (selection == 5) PlaylistRepository.setGenreDetailSortOrder(this, "year DESC");

                    genreDetailFragment.reload(false, false);
                } else if (stage == 2) {
                    genreDetailFragment.applyFilter(selection);
                }
            } else if (genreDetailFragment.adapter != null) {
                if (selection == 0) genreDetailFragment.adapter.toggleSelectMode(false, 0L);
                else genreDetailFragment.adapter.selectAll();
            }
        } else if (fragment != null && fragment instanceof TrackListFragment) {
            // The adapter is cast only after an instanceof check. To leave select mode it passes
            // true with the adapter's own playlist id, where the other pages pass false and 0.
            TrackListFragment trackListFragment = (TrackListFragment) fragment;
            if (stage != 0) {
                if (stage == 1) {
                    if (selection == 0) PlaylistRepository.setTrackListSortOrder(this, "title_key");
                    else if (selection == 1) PlaylistRepository.setTrackListSortOrder(this, "title_key DESC");
                    else if (selection == 2) PlaylistRepository.setTrackListSortOrder(this, "album");
                    else if (selection == 3) PlaylistRepository.setTrackListSortOrder(this, "artist");
                    else if (selection == 4) PlaylistRepository.setTrackListSortOrder(this, "duration DESC");
                    else if (selection == 5) PlaylistRepository.setTrackListSortOrder(this, "year DESC");

                    trackListFragment.loadTracks(false);
                } else if (stage == 2) {
                    trackListFragment.setViewMode(selection);
                }
            } else if (trackListFragment.adapter != null && trackListFragment.adapter instanceof TrackAdapter) {
                if (selection == 0)
                    ((TrackAdapter) trackListFragment.adapter).toggleSelectMode(true, ((TrackAdapter) trackListFragment.adapter).getPlaylistId());
                else ((TrackAdapter) trackListFragment.adapter).selectAll();
            }
        } else if (fragment instanceof AlbumDetailLauncher.AlbumTracksFragment) {
            // The album and folder page: leaves select mode or selects all, as the other song pages.
            AlbumDetailLauncher.AlbumTracksFragment albumTracksFragment = (AlbumDetailLauncher.AlbumTracksFragment) fragment;
            // Only stage 0 is handled here. Sort and filter requests are ignored on this page.
            if (stage == 0 && albumTracksFragment.adapter != null) {
                if (selection == 0) albumTracksFragment.adapter.toggleSelectMode(false, 0L);
                else albumTracksFragment.adapter.selectAll();
            }
        }
    }

    // 处理来自剪辑器的 intent
    private boolean handleCutterIntent(Intent intent) {
        // A null intent returns false. Otherwise the result is the cutter flag, and the slider
        // flag is passed on to the album launch.
        if (intent != null) {
            boolean fromCutter = intent.getBooleanExtra("fromCutter", false);
            boolean isSlider = intent.getBooleanExtra("slider", false);
            if (fromCutter) {
                // When exactly one detail page is in the container, popBackStack() runs on the fragment
                // manager before the cutter album is launched.
                if (fragmentContainer != null && fragmentContainer.getChildCount() == 1) {
                    getSupportFragmentManager().popBackStack();
                }
                // The launch path is outputPath without its final character, so outputPath must be
                // non-empty or substring throws.
                String cutterPath = CutterInfo.outputPath;
                AlbumDetailLauncher.launch(this, null, cutterPath.substring(0, cutterPath.length() - 1), "Music Cutter", isSlider);
            }
            return fromCutter;
        }
        return false;
    }

    // 加载广告栏
    private void setupPlayerBar() {
        // The banner goes into miniPlayerBar, and onDestroy destroys it against the same
        // container.
        AdManager.getInstance().showBanner(this, miniPlayerBar);
    }

    // 初始化 ViewPager
    private void setupViewPager() {
        // Built once per activity. Later calls keep the same popup, with this activity as its
        // callback.
        if (helper == null) {
            helper = new PopupHelper(this, Boolean.FALSE);
            helper.setCallback(this);
        }
        // Refreshes the menu items so the first showMenu has current data.
        resetHelper();

        tabTitles = AppUtils.getStringArray(2130903050);
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pagerAdapter.setTitles(tabTitles);

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to six pages on each side of the current one alive, so switching tabs does not
        // destroy the list fragments that handleMenuAction reaches through pagerAdapter.
        viewPager.setOffscreenPageLimit(6);

        // The saved page is the starting tab. A later relaunch through onNewIntent uses page 5
        // instead.
        int startPage = prefsHelper.getLastPage();
        initFromIntent(getIntent(), startPage);
    }

    // 设置点击事件和监听器
    private void setupListeners() {
        // The back button and the header artwork both close the screen.
        backButton.setOnClickListener(v -> finish());
        artworkImage.setOnClickListener(v -> finish());
        menuButton.setOnClickListener(v -> showMenu());
        // Starts playback at the current queue index of the current queue. It then sends the
        // list-notify broadcast, restricted to this package, so list pages can refresh.
        shuffleButton.setOnClickListener(v -> {
            PlaybackController.playFromPosition(PlaybackController.getQueueIndex(), PlaybackController.getCurrentQueue());
            sendBroadcast(new Intent("android.intent.action.ui.list_notifiy.action").setPackage(AppUtils.getContext().getPackageName()));
        });

        // Each override calls super first and then routes the click. Sorts map to the selection
        // indices of handleMenuAction's tables: title ascending 0, descending 1, album 2, artist
        // 3, duration 4, year 5, song count 6, track count 7. Filter all and filter none become
        // stage 2 with selections 0 and 1.
        TitleActionListener titleListener = new TitleActionListener() {
            @Override
            public void onFilterAllClick() {
                super.onFilterAllClick();
                onFilterAll();
            }

            @Override
            public void onFilterNoneClick() {
                super.onFilterNoneClick();
                onFilterNone();
            }

            @Override
            public void onSortTitleDescClick() {
                super.onSortTitleDescClick();
                onSortOptionSelected(1);
            }

            @Override
            public void onSortTitleAscClick() {
                super.onSortTitleAscClick();
                onSortOptionSelected(0);
            }

            @Override
            public void onSortArtistClick() {
                super.onSortArtistClick();
                onSortOptionSelected(3);
            }

            @Override
            public void onSortDurationClick() {
                super.onSortDurationClick();
                onSortOptionSelected(4);
            }

            @Override
            public void onSortSongCountClick() {
                super.onSortSongCountClick();
                onSortOptionSelected(6);
            }

            @Override
            public void onSortYearClick() {
                super.onSortYearClick();
                onSortOptionSelected(5);
            }

            @Override
            public void onSortAlbumClick() {
                super.onSortAlbumClick();
                onSortOptionSelected(2);
            }

            @Override
            public void onSortTrackCountClick() {
                super.onSortTrackCountClick();
                onSortOptionSelected(7);
            }

            @Override
            public void onSearchClick() {
                super.onSearchClick();
                openSearch();
            }

            @Override
            public void onEqualizerClick() {
                super.onEqualizerClick();
                openEqualizer();
            }

            // Unlike the other overrides, this one skips super and just closes the activity.
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onMultiSelectClick() {
                // runTabAction(0) has the current page's adapter toggle select mode.
                // updateSelectedCount(false, 0) then always computes allSelected as false, because
                // listSize 0 fails the listSize > 0 test, so the label starts unchecked.
                super.onMultiSelectClick();
                runTabAction(0);
                updateSelectedCount(false, 0);
            }

            @Override
            public void onGiftClick(GiftSwitchView giftSwitchView) {
                super.onGiftClick(giftSwitchView);
            }
        };
        defaultTitle.setTitleOnClickListener(titleListener);
        defaultTitle.setUpToolbarGift(this);
        // pageChangeListener is attached only here, after setupViewPager has already chosen the
        // start page. That is why initFromIntent syncs the indicators itself.
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Shuffle taps on the fab come back through the ShuffleCallback interface this activity
        // implements.
        fab.setShuffleCallback(this);
    }

    // 注册广播接收器
    private void registerReceivers() {
        // The receiver is kept in a field so onDestroy can unregister it exactly once. Several of
        // these actions only refresh the popup menu, as ActionReceiver shows.
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("fenvaro.music.equalizer.visualizer.select_track_to_updata_num");
        filter.addAction("fenvaro.music.equalizer.visualizer.select_track_to_updata_ui");
        filter.addAction("android.intent.action.ui.recent.fragment.action");
        filter.addAction("fenvaro.music.equalizer.visualizer.update_video_list");
        filter.addAction("android.intent.action.ui.state.action");
        filter.addAction("android.intent.action.ui.playlist.fragment.action");
        filter.addAction("fenvaro.music.equalizer.visualizer.WAKEUP.EXIT");
        filter.addAction("fenvaro.music.equalizer.visualizer.artwork_update_page");
        filter.addAction("fenvaro.music.equalizer.visualizer.clean_list");

        // From API 33 on, registering a receiver at runtime requires an export flag.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter);
        } else {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    // 确保选择标题组件已初始化
    private void ensureSelectTitle() {
        // Looks the view up and wires its listener only once. Play, add, delete and remove go to
        // the matching methods below, back leaves select mode, and select all calls
        // runTabAction(1).
        if (selectTitle == null) {
            selectTitle = findViewById(R.id.select_action);
            TitleActionListener selectListener = new TitleActionListener() {
                @Override
                public void onPlayClick() {
                    super.onPlayClick();
                    playSelectedTracks();
                }

                @Override
                public void onAddToPlaylistClick() {
                    super.onAddToPlaylistClick();
                    addSelectedToPlaylist();
                }

                @Override
                public void onDeleteClick() {
                    super.onDeleteClick();
                    requestDeleteTracks();
                }

                @Override
                public void onRemoveClick() {
                    super.onRemoveClick();
                    removeSelectedTracks();
                }

                // Skips super and only leaves select mode on the current page.
                @Override
                public void onBackClick() {
                    runTabAction(0);
                }

                @Override
                public void onSelectAllClick() {
                    super.onSelectAllClick();
                    runTabAction(1);
                }
            };
            selectTitle.setSelectTitleOnClickListener(selectListener);
        }
    }

    // 初始化视图
    private void bindViews() {
        // Must run before setupPlayerBar, setupTitleBar, setupViewPager and setupListeners,
        // because each of them dereferences these fields.
        defaultTitle = findViewById(R.id.deep_default_title);
        headerImage = findViewById(R.id.image_bg);
        viewPager = findViewById(R.id.view_pager);
        fab = findViewById(R.id.fab);
        tabLayout = findViewById(R.id.tabs);
        fragmentContainer = findViewById(R.id.fragment_container);

        // Sets the fab's starting position to 0, the same value updateSelectionState restores when
        // select mode ends.
        fab.setCurrentPosition(0);

        miniPlayerBar = findViewById(R.id.ad_container_card_vertical_video);
        searchView = findViewById(R.id.search_view);
        // Voice input is turned off, and closing the search view calls onPlayDismiss on this
        // activity.
        searchView.setVoiceSearch(false);
        searchView.setPlayDismissListener(this);

        artworkImage = findViewById(2131297587);
        titleText = findViewById(2131297590);
        artistText = findViewById(2131297586);
        shuffleButton = findViewById(2131297589);
        menuButton = findViewById(2131297588);
        backButton = findViewById(2131297773);
        backgroundArt = findViewById(2131296736);

        relativeRoot = findViewById(R.id.root);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
    }

    // 请求删除选中曲目
    private void requestDeleteTracks() {
        // An empty or null selection only shows a toast. Otherwise the ids are taken before any
        // dialog opens, so a confirmed delete uses the selection as it was when Delete was tapped.
        if (PlaybackController.getSelectedTracks() != null && PlaybackController.getSelectedTracks().size() > 0) {
            final long[] ids = PlaybackController.toTrackIds(PlaybackController.getSelectedTracks());
            // On API 30 and above, deleteTracks runs straight away with no confirmation dialog
            // here; below 30, ConfirmDialog asks first.
            if (Build.VERSION.SDK_INT >= 30) {
                deleteTracks(ids);
            } else {
                ConfirmDialog.show(this, getString(2131887273), ids, AppUtils.getColor(2131099766), AppUtils.getColor(2131100939), AppUtils.getColor(2131099776), new ConfirmCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        if (ids != null) {
                            deleteTracks(ids);
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            }
        } else {
            ToastUtils.show(AppUtils.getContext(), AppUtils.getString(2131887405));
        }
    }

    // 播放选中曲目
    private void playSelectedTracks() {
        // An empty selection only shows a toast, as Delete and Remove do.
        if (PlaybackController.getSelectedTracks().isEmpty()) {
            ToastUtils.show(AppUtils.getContext(), AppUtils.getString(2131887405));
            return;
        }
        // Copying into a new list keeps later changes to the selection from affecting the list
        // handed to playList. Playback starts at index 0, and then select mode ends.
        PlaybackController.playList(0, new java.util.ArrayList<>(PlaybackController.getSelectedTracks()));
        runTabAction(0);
    }

    // 把选中曲目加入播放列表，完成后由广播退出选择模式
    private void addSelectedToPlaylist() {
        // The flag is set before the dialog opens. The next playlist-fragment broadcast then
        // leaves select mode and clears the flag in ActionReceiver.
        pendingReload = true;
        PlaybackController.showAddToPlaylistDialog(this, PlaybackController.getSelectedTracks());
    }

    // 从当前播放列表移除选中曲目
    private void removeSelectedTracks() {
        // Only a non-empty selection opens the confirm dialog. Both buttons end with
        // runTabAction(0), so select mode closes whether the user confirms or cancels.
        if (PlaybackController.getSelectedTracks() != null && PlaybackController.getSelectedTracks().size() > 0) {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle(2131887461)
                    .setMessage(getString(2131887460) + " " + getString(2131887272) + " ?")
                    .setPositiveButton(getString(2131887446), (dialog, which) -> {
                        TrackRepository trackRepository = TrackRepository.getInstance(this);
                        long[] ids = PlaybackController.toTrackIds(PlaybackController.getSelectedTracks());
                        if (ids != null) {
                            for (long id : ids) {
                                // With playlist id 1000, each id is removed one by one through
                                // TrackRepository. Any other id, for example 7 with three selected
                                // tracks, makes a single removeFromPlaylist call with all three
                                // ids.
                                if (currentPlaylistId == 1000L) {
                                    trackRepository.remove(id);
                                }
                            }
                            if (currentPlaylistId != 1000L) {
                                PlaylistRepository.removeFromPlaylist(this, ids, currentPlaylistId);
                            }
                        }
                        // Tells the playlist detail page, within this package, that tracks were
                        // removed, then leaves select mode.
                        sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.playlist_detail_remove_notify")
                                .setPackage(AppUtils.getContext().getPackageName()));
                        runTabAction(0);
                    })
                    .setNegativeButton(getString(2131886203), (dialog, which) -> {
                        dialog.dismiss();
                        runTabAction(0);
                    })
                    .show();
        } else {
            ToastUtils.show(AppUtils.getContext(), AppUtils.getString(2131887405));
        }
    }

    private void openEqualizer() {
        Intent intent = new Intent(this, EQActivity.class);
        startActivity(intent);
    }

    private void openSearch() {
        showSearch();
    }

    private void showSearch() {
        searchView.showSearch();
    }

    // 更新选择状态标题
    private void updateSelectionState(Intent intent) {
        // getExtras is read without a null check, so every select-UI broadcast must carry extras.
        // Example: isPlaylistDetail true with id 42 sets currentPlaylistId to 42; if it is false,
        // the id resets to 0 even when an id extra is present.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            boolean scroll = bundle.getBoolean("disPlaySelectTitle");
            boolean selected = bundle.getBoolean("isPlaylistDetail");
            currentPlaylistId = 0;
            if (selected) {
                currentPlaylistId = bundle.getLong("currentPlaylistId");
            }
            // Leaving select mode ends any add to playlist still pending from the select bar.
            if (!scroll)
                pendingReload = false;
            if (viewPager != null)
                viewPager.setScroll(scroll);
            if (tabLayout != null) {
                // While the select title is shown, the tabs are hidden and the same flag is passed
                // to setScroll on both the tabs and the pager.
                tabLayout.setVisibility(scroll ? View.GONE : View.VISIBLE);
                tabLayout.setScroll(scroll);
            }
            // The fab moves to position 2 in select mode and back to 0 afterwards, but only when
            // no detail page covers the pager.
            if (fab != null && fragmentContainer != null && fragmentContainer.getChildCount() == 0)
                fab.setCurrentPosition(scroll ? 2 : 0);
            // scroll decides whether the select title appears. The playlist-detail flag goes along
            // as its second argument.
            updateSelectTitle(scroll, selected);
        }
    }

    // 保存封面图并通知刷新
    private void updateArtwork(String artworkPath, int sourceIndex, long songId, int positionOffset) {
        // Stores the artwork path under the key for sourceIndex and songId, then broadcasts the
        // position offset. The page and widget are refreshed only when songId equals the current
        // track id.
        EqualizerSettings settings = new EqualizerSettings(LibraryActivity.this);
        // A fresh EqualizerSettings is made here rather than using prefsHelper. ActionNames turns
        // sourceIndex into both the storage key and the broadcast action.
        settings.putArtwork(ActionNames.getKey(sourceIndex), songId, artworkPath);
        Intent intent = new Intent(ActionNames.getAction(sourceIndex));
        intent.putExtra("artwork_position", positionOffset);
        sendBroadcast(intent);
        // Page and widget refreshes go out only when a song is current and its id equals songId.
        if (PlaybackController.getCurrentSong() != null && songId == PlaybackController.getCurrentSong().getId()) {
            sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.artwork_update_page").setPackage(AppUtils.getContext().getPackageName()));
            sendBroadcast(new Intent("update_widget").setPackage(AppUtils.getContext().getPackageName()));
        }
    }

    /**
     * Dispatches on the action string and ignores intents that have none. The state, video-list
     * and recent-fragment actions only refresh the popup menu.
     */
    private class ActionReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("fenvaro.music.equalizer.visualizer.select_track_to_updata_ui")) {
                    updateSelectionState(intent);
                } else if (action.equals("fenvaro.music.equalizer.visualizer.select_track_to_updata_num")) {
                    boolean isAllSelected = intent.getBooleanExtra("isClickTitleToSelectAll", false);
                    int listSize = intent.getIntExtra("listSize", 0);
                    // A missing listSize extra counts as 0, which can never produce an
                    // all-selected state unless the title select-all flag is set.
                    updateSelectedCount(isAllSelected, listSize);
                } else if (action.equals("android.intent.action.ui.playlist.fragment.action")) {
                    // Only the first playlist-fragment broadcast after addSelectedToPlaylist
                    // leaves select mode.
                    if (pendingReload) {
                        runTabAction(0);
                        pendingReload = false;
                    }
                } else if (action.equals("android.intent.action.ui.state.action")) {
                    resetHelper();
                } else if (action.equals("fenvaro.music.equalizer.visualizer.update_video_list")) {
                    resetHelper();
                } else if (action.equals("android.intent.action.ui.recent.fragment.action")) {
                    resetHelper();
                } else if (action.equals("fenvaro.music.equalizer.visualizer.artwork_update_page")) {
                    // An artwork change refreshes both the menu and the header track info.
                    resetHelper();
                    updateCurrentTrackInfo();
                } else if (action.equals("fenvaro.music.equalizer.visualizer.clean_list")) {
                    // Clears the queue first, then sends the list-notify broadcast, restricted to
                    // this package, so lists redraw for the empty queue.
                    clearQueue();
                    LibraryActivity.this.sendBroadcast(new Intent("android.intent.action.ui.list_notifiy.action").setPackage(LibraryActivity.this.getPackageName()));
                } else if (action.equals("fenvaro.music.equalizer.visualizer.WAKEUP.EXIT")) {
                    finish();
                }
            }
        }
    }

    // 同步页面指示器
    private void updatePageIndicators(int position) {
        // Both views can be null: the fab before bindViews runs, and defaultTitle after onDestroy.
        if (fab != null)
            fab.setCurrentPosition(position);
        if (defaultTitle != null)
            defaultTitle.setViewPagerPosition(position);
    }

    // 根据 intent 初始化页面位置
    private void initFromIntent(Intent intent, int defaultPosition) {
        // The cutter intent is handled before the page is chosen. Its return value does not change
        // which page is selected.
        handleCutterIntent(intent);
        if (viewPager != null)
            viewPager.setCurrentItem(defaultPosition);
        // Synced explicitly because pageChangeListener may not be attached yet, and selecting the
        // page that is already current does not fire onPageSelected.
        updatePageIndicators(defaultPosition);
    }

    // 计算选中数量并更新选择标题显示
    public void updateSelectedCount(boolean clickTitleToSelectAll, int listSize) {
        if (PlaybackController.getSelectedTracks() != null) {
            ensureSelectTitle();
            boolean allSelected;
            // With the title select-all flag, any non-empty selection counts as all selected.
            // Otherwise the size must equal listSize and listSize must be positive. Example: 5 of
            // 5 gives true, 5 of 8 gives false, 0 of 0 gives false.
            if (clickTitleToSelectAll) {
                allSelected = PlaybackController.getSelectedTracks() == null || PlaybackController.getSelectedTracks().size() != 0;
            } else {
                allSelected = PlaybackController.getSelectedTracks() != null && PlaybackController.getSelectedTracks().size() == listSize && listSize > 0;
            }
            // The label is a resource string followed by the selected count in parentheses, such
            // as "(5)" after the text.
            selectTitle.setSelectAll(allSelected, AppUtils.getString(2131887560) + "(" + PlaybackController.getSelectedTracks().size() + ")");
        }
    }

    // 触发当前 Tab 的选择操作
    private void runTabAction(int type) {
        // Runs a stage-0 select action on the current page: 0 leaves select mode, 1 selects all.
        handleMenuAction(0, type);
    }

    // 设置根布局 Insets 监听
    private void applyWindowInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(relativeRoot, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat windowInsets) {
                // Only system-bar insets count. Their top and bottom become the root's margins;
                // left and right margins are left untouched.
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                mlp.bottomMargin = insets.bottom;
                mlp.topMargin = insets.top;
                v.setLayoutParams(mlp);
                // Returning CONSUMED stops the insets from being dispatched to the root's
                // children, so they do not pad again.
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    // 标题栏配置（标题、背景色等）
    private void setupTitleBar() {
        // Configures which title icons show, the title text and the colors. It also gives the fab
        // the fragment manager before the first header refresh.
        defaultTitle.setHomeIcon(false);
        defaultTitle.setMultiIcon(true);
        defaultTitle.setMenuIcon(true);
        defaultTitle.setEqIcon(false);
        defaultTitle.setSort(0);
        defaultTitle.setTitleText(AppUtils.getString(2131886852));
        defaultTitle.setTitleBackgroundColor(AppUtils.getColor(2131099944));
        defaultTitle.setAddStatusHeight(false);
        fab.setImageDrawable(AppUtils.getDrawable(2131230861));
        fab.setFragmentManager(this.getSupportFragmentManager());
        updateCurrentTrackInfo();
        // The insets listener goes on once relativeRoot has been bound by bindViews.
        applyWindowInsets();
    }

    // 从侧边栏启动时隐藏部分 UI
    private void hideForSlider() {
        // onCreate calls this before bindViews, so coordinatorLayout is still null here and is
        // looked up directly. bindViews later finds the same view again.
        boolean fromSlider = getIntent().getBooleanExtra("slider", false);
        if (fromSlider) {
            // A local lookup is used because the headerImage field is not bound yet at this point.
            View headerImage = this.findViewById(R.id.image_bg);
            headerImage.setVisibility(View.GONE);
            if (coordinatorLayout == null)
                coordinatorLayout = findViewById(R.id.coordinatorLayout);
            coordinatorLayout.setVisibility(View.GONE);
        }
    }

    // 弹出更多菜单
    private void showMenu() {
        // attach must come before show, so the popup is tied to this activity before it is
        // anchored to menuButton.
        helper.attach(this);
        helper.show(menuButton);
    }

    @Override
    public void onListChanged() {
        // Any list change refreshes the popup menu's items.
        resetHelper();
    }

    @Override
    public void onQueueLoaded() {

    }

    @Override
    public void onMetaChanged(boolean notifyHasChanged) {
        updateCurrentTrackInfo();
        // The popup is rebuilt on a metadata change only when it has no items, which avoids
        // refreshing it on every track change.
        if (helper != null && helper.getItems().size() == 0) {
            resetHelper();
        }
    }

    @Override
    public void onPlayStateChanged() {
        if (shuffleButton != null)
            shuffleButton.setImageResource(PlaybackController.isPlaying() ? 2131232170 : 2131232171);
    }

    @Override
    public void onShuffleModeChanged(boolean shuffleModeChanged) {

    }

    @Override
    public void onExit() {
        finish();
    }

    // 更新当前曲目 UI
    private void updateCurrentTrackInfo() {
        // With a current song it sets the title and artist, a 100 dp thumbnail, the play-state
        // icon and a blurred background. Without one it shows placeholder strings, an empty
        // artwork path and the paused icon, and leaves the background untouched.
        TrackItem track = PlaybackController.getCurrentSong();
        if (track != null) {
            if (titleText != null) {
                titleText.setText(track.getTitle());
            }
            if (artistText != null) {
                artistText.setText(track.getArtist());
            }

            if (artworkImage != null) {
                ImageLoader.load(NotificationHelper.getArtworkUri(this, 0, track.getId(), track.getAlbumId()), 2131231143, artworkImage, AppUtils.dp2px(100), AppUtils.dp2px(100), false, false);
            }
            if (shuffleButton != null) {
                shuffleButton.setImageResource(PlaybackController.isPlaying() ? 2131232170 : 2131232171);
            }

            if (backgroundArt != null) {
                // The URI is fetched again from the current song. When it is empty, Glide loads
                // the placeholder drawable instead of the string model.
                String artworkUri = "";
                Object model = "";
                if (PlaybackController.getCurrentSong() != null) {
                    artworkUri = NotificationHelper.getArtworkUri(AppUtils.getContext(), 0, PlaybackController.getCurrentSong().getId(), PlaybackController.getCurrentSong().getAlbumId());
                    model = artworkUri;
                }
                // BlurTransformation(50, 3) blurs with radius 50 after downsampling by 3. The same
                // drawable is used as both the placeholder and the error image.
                RequestOptions options = new RequestOptions()
                        .dontAnimate()
                        .placeholder(2131230940)
                        .centerCrop()
                        .dontAnimate()
                        .error(2131230940)
                        .transform(new BlurTransformation(50, 3));

                Glide.with(AppUtils.getContext())
                        .load(artworkUri.isEmpty() ? Integer.valueOf(2131230940) : model)
                        .apply(options)
                        .into(backgroundArt);
            }
        } else {
            if (titleText != null) {
                titleText.setText(AppUtils.getString(2131887312));
            }
            if (artistText != null) {
                artistText.setText(AppUtils.getString(2131887261));
            }
            if (artworkImage != null) {
                ImageLoader.load("", 2131231143, artworkImage, AppUtils.dp2px(100), AppUtils.dp2px(100), false, false);
            }
            if (shuffleButton != null) {
                shuffleButton.setImageResource(2131232171);
            }
        }
    }

    /**
     * Reloads the popup's data and then tells it to redraw, in that order. Before setupViewPager
     * creates the helper, this does nothing.
     */
    private void resetHelper() {
        if (helper != null) {
            helper.refreshData();
            helper.notifyChanged();
        }
    }

    /**
     * Returns the pager's current fragment when the container is empty, otherwise the fragment in
     * the container. Any exception yields null, and then every instanceof check in
     * handleMenuAction fails and nothing happens.
     */
    public Fragment getCurrentFragment() {
        try {
            if (fragmentContainer.getChildCount() == 0) {
                return pagerAdapter.getCurrentFragment();
            } else {
                return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onPrepared() {

    }

    public void onSortOptionSelected(int which) {
        // Stage 1 is the sort stage. which indexes the current page's sort table in
        // handleMenuAction.
        handleMenuAction(1, which);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views exist, so playback callbacks must tolerate null views;
        // updateCurrentTrackInfo and onPlayStateChanged check for that.
        PlaybackController.setPlaybackListener(this);
        getWindow().setNavigationBarColor(getResources().getColor(2131099943));
        setContentView(2131492914);

        // Must exist before setupViewPager, which reads the last page from it.
        prefsHelper = new EqualizerSettings(this);

        // Runs before bindViews and looks up its own views for that reason.
        hideForSlider();

        bindViews();
        setupPlayerBar();
        setupTitleBar();
        // setupViewPager runs before setupListeners, so the start page is selected before
        // pageChangeListener is attached.
        setupViewPager();
        setupListeners();
        registerReceivers();

        // Starts with select mode off, whatever state PlaybackController kept from earlier
        // screens.
        clearSelection();
    }

    @Override
    public void onLoadFailed(boolean useDefaultArtwork, long songId, String artworkPath, int sourceIndex, int positionOffset) {
        if (useDefaultArtwork) {
            // Only runs when the flag is set. sourceIndex picks both the storage key and the
            // broadcast action.
            updateArtwork(artworkPath, sourceIndex, songId, positionOffset);
        }
    }

    @Override
    public void onBackPressed() {
        // While selecting, back leaves select mode on the current page instead of closing the
        // screen.
        if (PlaybackController.isSelectMode()) {
            runTabAction(0);
            return;
        }
        super.onBackPressed();
    }

    public void onFilterNone() {
        // Stage 2, selection 1, which onFilterNoneClick triggers from the title bar.
        handleMenuAction(2, 1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to PlaylistRepository after the framework has handled
        // it.
        PlaylistRepository.handleActivityResult(this, requestCode, resultCode, data);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed against the same container setupPlayerBar filled.
        AdManager.getInstance().destroyBanner(this, miniPlayerBar);
        if (actionReceiver != null) {
            // Setting the field to null after unregistering makes sure the receiver is
            // unregistered at most once.
            unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
        // Resets PlaybackController's select state and any pending add-to-playlist, so a later
        // instance starts clean.
        clearSelection();
        pendingReload = false;
        if (defaultTitle != null) {
            defaultTitle.release();
            defaultTitle = null;
        }
        // Removing the listener stops playback callbacks from reaching this destroyed activity.
        PlaybackController.removePlaybackListener(this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch jumps to page 5 rather than the saved page. A cutter intent first pops a
        // single detail page and opens the cutter album.
        if (intent != null)
            initFromIntent(intent, 5);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // If the music service is not running, or PlaybackController has no service reference, the
        // screen closes as soon as it resumes.
        if (!PlaybackController.isServiceRunning(this, MusicService.class.getName()) || PlaybackController.getService() == null) {
            finish();
        }
    }

    @Override
    public void onServiceConnected() {

    }

    public void onFilterAll() {
        // Stage 2, selection 0, which onFilterAllClick triggers from the title bar.
        handleMenuAction(2, 0);
    }

    @Override
    public void onPlayDismiss() {
        // Waits 500 ms on a Handler for the calling thread's looper. With auto-close on, the
        // screen closes; otherwise both list-notify broadcasts go out, restricted to this package.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (prefsHelper != null && prefsHelper.isAutoClose()) {
                    finish();
                } else {
                    sendBroadcast(new Intent("android.intent.action.ui.list_notifiy.action").setPackage(AppUtils.getContext().getPackageName()));
                    sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.android.intent.action.ui.detail_list_notifiy.action").setPackage(AppUtils.getContext().getPackageName()));
                }
            }
        }, 500);
    }

    @Override
    public void setWindowAlpha(float alpha) {
        // Sets the opacity of the whole window, from 0 (transparent) to 1 (opaque), through the
        // window's layout attributes.
        android.view.WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void onMenuItemClick(int position) {
        // Closes the popup after any item click.
        if (helper != null)
            helper.dismiss();
    }

    @Override
    public void onRepeatModeChanged() {

    }

    @Override
    public void onServiceDisconnected() {

    }
}
