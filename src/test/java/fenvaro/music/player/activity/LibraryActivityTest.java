/*
 * Tests the library screen under Robolectric starting from app launch. Each test seeds songs
 * through the media provider and runs the launcher, which starts LibraryActivity. It then checks
 * the tabs, the header, the menus, select mode, back handling, broadcasts and the add-to-playlist
 * screen. The class also holds helpers that other tests import: song inserts a media row and
 * registers it with the media player shadow, waitFor polls while draining the main looper, row
 * forces a layout so a holder exists, and clickText taps views found by their text.
 */
package fenvaro.music.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

import fenvaro.music.player.R;
import mediastore.MediaStoreProvider;
import playback.PlaybackController;
import runner.HostContextShadow;
import util.EqualizerSettings;

/** The library screen's start, browse, play and back jobs, from the launcher as the app starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class LibraryActivityTest {
    /**
     * Application context used for the settings, broadcasts, notifications and the content
     * resolver.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set by start, so a test can later deliver a new intent to the same activity.
     */
    private ActivityController<LibraryActivity> controller;

    @Before
    public void setUp() {
        // Each test registers the media store provider under the media authority. It also resets
        // the static select state on PlaybackController so one test's selection never reaches the
        // next.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PlaybackController.setSelectMode(false);
        PlaybackController.clearSelected();
    }

    static void song(String title, String artist) {
        Application app = ApplicationProvider.getApplicationContext();
        ContentValues row = new ContentValues();
        // The path is built from the title, so songs need distinct titles to get distinct files.
        String path = "/sdcard/Music/" + title + ".mp3";
        row.put("_data", path);
        row.put("title", title);
        row.put("artist", artist);
        // Each song gets its own album named after it, so n songs make n albums unless a test
        // rewrites the column.
        row.put("album", title + " album");
        // 120000 ms, a two-minute track.
        row.put("duration", 120000);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // Registers the same path with the media player shadow, with the same length and no
        // preparation delay, so playing the song works under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    /** The launcher binds the service and opens the library, which comes up as its start intent says. */
    private LibraryActivity start() {
        // Setting up the launcher and draining the looper let it bind the service and start the
        // library.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails at once if the launcher started anything other than the library.
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(LibraryActivity.class, next).setup();
        return controller.get();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 polls, each draining the main looper and then sleeping 10 ms, which gives
        // background loads about three seconds. The final assert fails the test if the condition
        // never holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView list(LibraryActivity activity) {
        // The list with id rv in the current fragment; it is looked up again on every call.
        return (RecyclerView) activity.getCurrentFragment().getView().findViewById(R.id.rv);
    }

    static View row(RecyclerView list, int position) {
        // Measures and lays the list out at a fixed 1080 by 1920 so it binds holders. Without a
        // layout, findViewHolderForAdapterPosition returns null and the itemView access throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void startOpensTheSavedTabWithItsTitles() {
        // Page 3 is saved before start, so the library opens on the Albums tab.
        new EqualizerSettings(app).setLastPage(3);
        LibraryActivity activity = start();
        assertFalse(activity.isFinishing());
        assertNotNull(PlaybackController.getService());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The library shows eight tabs, and tab 3 is titled Albums.
        assertEquals(8, tabs.getTabCount());
        assertEquals("Albums", tabs.getTabAt(3).getText().toString());
        assertEquals(3, tabs.getSelectedTabPosition());
    }

    @Test
    public void theTitleBarsEqButtonOpensTheEqualizer() {
        LibraryActivity activity = start();
        ViewGroup title = activity.findViewById(R.id.deep_default_title);
        // Taps only a visible direct child of the title bar whose text is EQ.
        for (int i = 0; i < title.getChildCount(); i++) {
            View child = title.getChildAt(i);
            if (child instanceof TextView && "EQ".contentEquals(((TextView) child).getText())
                    && child.getVisibility() == View.VISIBLE) child.performClick();
        }
        assertEquals(EQActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsListTheLibraryAndAnEmptyLibraryShowsTheEmptyState() throws Exception {
        // An empty library shows the empty view on the opening tab; this activity is finished
        // before the second start.
        LibraryActivity empty = start();
        waitFor(() -> empty.getCurrentFragment() != null && empty.getCurrentFragment().getView() != null
                && empty.getCurrentFragment().getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        empty.finish();

        song("Alpha", "Ann");
        song("Beta", "Bob");
        LibraryActivity activity = start();
        // Tab 0 lists both songs, and tab 2 lists the two artists, with Ann at row 0.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        assertEquals("Ann", ((TextView) row(list(activity), 0).findViewById(R.id.tv_album_name)).getText().toString());
    }

    @Test
    public void tappingATrackPlaysItAndTheHeaderButtonTogglesPlayback() throws Exception {
        song("Alpha", "Ann");
        song("Beta", "Bob");
        LibraryActivity activity = start();
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        // Tapping row 1 plays Beta, and the header then shows its title and artist.
        row(list(activity), 1).performClick();
        waitFor(() -> PlaybackController.isPlaying());
        waitFor(() -> "Beta".contentEquals(((TextView) activity.findViewById(R.id.tv_header_title)).getText()));
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tv_header_artist)).getText().toString());
        // The header button pauses playback, and its image turns to library_play.
        activity.findViewById(R.id.iv_header_play).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PlaybackController.isPlaying());
        assertEquals(R.drawable.library_play, shadowOf(((ImageView) activity.findViewById(R.id.iv_header_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theSortMenuOffersWhatTheCurrentTabActsOn() {
        LibraryActivity activity = start();
        // On the opening tab Sort offers two items; on tab 2 it offers four, one of them with id
        // 7.
        clickText(activity.findViewById(R.id.deep_default_title), "Sort");
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size()); // songs: grid, list
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        clickText(activity.findViewById(R.id.deep_default_title), "Sort");
        android.view.Menu artists = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(4, artists.size());
        assertNotNull(artists.findItem(7));
    }

    @Test
    public void theHeaderBackgroundFillsTheHeader() {
        ImageView header = start().findViewById(R.id.image_bg);
        // The header image has a width after setup, and its drawable is sized to that same width.
        assertTrue(header.getWidth() > 0);
        assertEquals(header.getWidth(), header.getDrawable().getBounds().width());
    }

    @Test
    public void backLeavesSelectModeFirstThenFinishes() throws Exception {
        song("Alpha", "Ann");
        LibraryActivity activity = start();
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 1);
        // Select turns select mode on and shows the select bar; a row tap then adds that row to
        // the selection.
        clickText(activity.findViewById(R.id.deep_default_title), "Select");
        ShadowLooper.idleMainLooper();
        assertTrue(PlaybackController.isSelectMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_action).getVisibility());
        row(list(activity), 0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, PlaybackController.getSelectedTracks().size());

        activity.onBackPressed(); // as Android does on the back key
        ShadowLooper.idleMainLooper();
        // The first back press clears select mode and the selection, hides the bar and keeps the
        // activity open; only the second one finishes it.
        assertFalse(PlaybackController.isSelectMode());
        assertTrue(PlaybackController.getSelectedTracks().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.select_action).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed(); // as Android does on the back key
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortAndViewModeApplyToTheCurrentTabAndAreKept() throws Exception {
        // Page 1 is saved, so the sort and the layout change apply to that tab.
        new EqualizerSettings(app).setLastPage(1);
        song("Alpha", "Ann");
        song("Beta", "Bob");
        LibraryActivity activity = start();
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        // Sort option 1 puts Beta before Alpha.
        activity.onSortOptionSelected(1);
        waitFor(() -> "Beta".contentEquals(((TextView) row(list(activity), 0).findViewById(R.id.tv_track_title)).getText()));
        // onFilterNone switches the tab to a list layout and saves layout mode 1.
        activity.onFilterNone();
        ShadowLooper.idleMainLooper();
        assertFalse(list(activity).getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager);
        assertEquals(1, EqualizerSettings.getInstance(app).loadLayoutMode());
    }

    @Test
    public void broadcastsClearTheQueueAndCloseTheScreenAndANewIntentOpensPageFive() throws Exception {
        song("Alpha", "Ann");
        LibraryActivity activity = start();
        // The clean_list receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(
                "fenvaro.music.equalizer.visualizer.clean_list") && w.flags == Context.RECEIVER_NOT_EXPORTED));
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 1);
        row(list(activity), 0).performClick();
        waitFor(() -> PlaybackController.isPlaying());
        // clean_list stops playback, empties the queue, resets the header title and clears every
        // notification.
        app.sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.clean_list").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertFalse(PlaybackController.isPlaying());
        assertTrue(PlaybackController.getCurrentQueue().isEmpty());
        assertEquals(app.getString(R.string.library_no_track_title), ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        activity.findViewById(R.id.iv_header_play).performClick(); // the first tap plays the library
        ShadowLooper.idleMainLooper();
        assertEquals("Alpha", PlaybackController.getCurrentSong().getTitle());

        // A plain new intent turns the pager to page 5.
        controller.newIntent(new Intent(app, LibraryActivity.class));
        assertEquals(5, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        // The WAKEUP.EXIT broadcast finishes the activity.
        app.sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.WAKEUP.EXIT").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAlbumOpensItsSongsOverTheTabs() throws Exception {
        // Albums tab; each song is its own album.
        new EqualizerSettings(app).setLastPage(3);
        song("Alpha", "Ann");
        song("Beta", "Bob");
        LibraryActivity activity = start();
        RecyclerView albums = activity.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() == 2);
        // Row 1 is Beta's album. Its page becomes the current fragment and lists Beta alone.
        row(albums, 1).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> activity.getCurrentFragment() instanceof music.playlist.picker.AlbumDetailLauncher.AlbumTracksFragment
                && list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 1);
        assertEquals("Beta", ((TextView) row(list(activity), 0).findViewById(R.id.tv_track_title)).getText().toString());
    }

    @Test
    public void theAddScreenMarksPicksAndStoresThemInThePlaylist() throws Exception {
        song("Alpha", "Ann");
        song("Beta", "Bob");
        LibraryActivity library = start();
        long playlist = repository.PlaylistRepository.createPlaylist(app, "Mix");
        java.util.List<model.TrackItem> all = repository.PlaylistRepository.getAllTracks(app);
        // Mix starts with Alpha, and playback is running before the add screen opens.
        repository.PlaylistRepository.addTracksToPlaylist(app, new long[]{all.get(0).getId()}, playlist);
        PlaybackController.playList(0, all);
        waitFor(() -> PlaybackController.isPlaying());

        // The add screen is built from the intent that this static start sends.
        SelectTrackAddToPlaylistActivity.start(library, playlist, "Mix");
        SelectTrackAddToPlaylistActivity screen = Robolectric.buildActivity(SelectTrackAddToPlaylistActivity.class,
                shadowOf(library).getNextStartedActivity()).setup().get();
        RecyclerView tracks = screen.findViewById(R.id.rv_track_list);
        waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 2);
        // Row 1 picks Beta, the song Mix lacks, so the button reads Add(1). Add stores it, giving
        // Mix two tracks, and closes the screen.
        row(tracks, 1).performClick();
        ShadowLooper.idleMainLooper();
        TextView add = screen.findViewById(R.id.btn_add_to_playlist);
        assertEquals("Add(1)", add.getText().toString());
        add.performClick();
        assertEquals(2, repository.PlaylistRepository.getPlaylistTracks(app, playlist).size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPlaylistPageListsItsSongsOrItsEmptyState() throws Exception {
        song("Alpha", "Ann");
        // Makes an empty playlist and a one-song playlist. The list then has at least three rows,
        // because playlists from earlier tests may also be listed.
        long empty = repository.PlaylistRepository.createPlaylist(app, "Empty");
        long mix = repository.PlaylistRepository.createPlaylist(app, "Mix");
        repository.PlaylistRepository.addTracksToPlaylist(app,
                new long[]{repository.PlaylistRepository.getAllTracks(app).get(0).getId()}, mix);
        new EqualizerSettings(app).setLastPage(6);
        LibraryActivity activity = start();
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() >= 3);
        named(list(activity), "Empty").performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof music.playlist.picker.TrackListFragment
                && activity.getCurrentFragment().getView().findViewById(R.id.ll_playlist_empty).getVisibility() == View.VISIBLE);
        // Goes back to the playlists list before opening Mix.
        activity.getSupportFragmentManager().popBackStackImmediate();
        named(list(activity), "Mix").performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof music.playlist.picker.TrackListFragment);
        RecyclerView songs = activity.getCurrentFragment().getView().findViewById(R.id.rv_playlist_tracks);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 1);
        assertEquals("Alpha", ((TextView) row(songs, 0).findViewById(R.id.tv_track_title)).getText().toString());
    }

    @Test
    public void theMoreMenuDimsTheWindowAndAnItemClickClosesIt() throws Exception {
        song("Alpha", "Ann");
        LibraryActivity activity = start();
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 1);
        row(list(activity), 0).performClick();
        waitFor(() -> PlaybackController.isPlaying());
        activity.findViewById(R.id.iv_header_menu).performClick();
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // While the popup shows, the window is dimmed to alpha 0.5; an item click closes the popup
        // and restores alpha 1.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
        android.widget.ListView items = (android.widget.ListView) popup.getContentView();
        items.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    /** The playlist row with this name (the database outlives a test, so others may be listed). */
    private static View named(RecyclerView list, String name) {
        // Scans from the last row back to the first and throws with the name if no row carries it.
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            View row = row(list, i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_album_name)).getText())) return row;
        }
        throw new AssertionError(name);
    }

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given text,
     * not just the first one; views that are neither are skipped.
     */
    static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
