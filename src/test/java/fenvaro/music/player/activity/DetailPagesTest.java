/*
 * Drives the library's detail pages under Robolectric. Each test seeds songs through the media
 * provider and playlists or ratings through the repository. It then opens LibraryActivity through
 * the launcher on a saved tab, taps rows, row menus and header buttons, and checks
 * PlaybackController, the repository and the rendered rows. The helpers build on
 * LibraryActivityTest's song, row and waitFor: start saves the page before launching, loaded polls
 * until a list has an exact row count, and menu and shuffle tap and then drain the main looper so
 * posted work has run before the next assertion.
 */
package fenvaro.music.player.activity;

import static fenvaro.music.player.activity.LibraryActivityTest.row;
import static fenvaro.music.player.activity.LibraryActivityTest.song;
import static fenvaro.music.player.activity.LibraryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import database.MusicDatabase;
import fenvaro.music.player.R;
import mediastore.MediaStoreProvider;
import model.TrackItem;
import music.playlist.picker.AlbumDetailLauncher;
import music.playlist.picker.AlbumListFragment;
import music.playlist.picker.ArtistDetailFragment;
import music.playlist.picker.TrackListFragment;
import music.playlist.picker.TracksFragment;
import playback.PlaybackController;
import repository.PlaylistRepository;
import runner.HostContextShadow;
import util.EqualizerSettings;

/** The album menu, artist, playlist and top-rated pages, the add screen and the tracks tab, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class DetailPagesTest {
    /**
     * Application context under Robolectric; the settings, the content resolver and the repository
     * all use it.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // Registers the media store provider under the media authority, so MediaStore.Audio.Media
        // inserts, updates and queries in each test reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // PlaybackController is used through static calls, so its select mode and selection are
        // reset here; a test that left them on would change how row taps behave in the next one.
        PlaybackController.setSelectMode(false);
        PlaybackController.clearSelected();
    }

    /**
     * Saves the page the library should open on, runs the launcher, and builds LibraryActivity
     * from the intent the launcher started. The page has to be saved before the launcher runs.
     */
    private LibraryActivity start(int page) {
        new EqualizerSettings(app).setLastPage(page);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Drains the launcher's posted work so its start of the library is recorded before it is
        // read back.
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(LibraryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView list(LibraryActivity activity, int id) {
        // Looks the list up in whichever fragment is current, so after a page change it finds the
        // new page's list.
        return activity.getCurrentFragment().getView().findViewById(id);
    }

    private static RecyclerView loaded(LibraryActivity activity, int id, int rows) throws InterruptedException {
        // Re-reads the list on each poll because the view or its adapter may not exist yet or may
        // be replaced. The count must match exactly, not reach a minimum, so a stale adapter with
        // a different row count keeps the wait going.
        waitFor(() -> list(activity, id) != null && list(activity, id).getAdapter() != null
                && list(activity, id).getAdapter().getItemCount() == rows);
        return list(activity, id);
    }

    private static String title(RecyclerView list, int position) {
        // Goes through row, which lays the list out, so the position must be one that gets a bound
        // holder.
        return ((TextView) row(list, position).findViewById(R.id.tv_track_title)).getText().toString();
    }

    /** Taps the shuffle header (the first row of a list page). */
    private static void shuffle(RecyclerView list) {
        ((ViewGroup) row(list, 0)).getChildAt(0).performClick();
        // Lets the click's posted work run before the caller checks the play mode or the queue.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the menu of a row and picks an item of it. */
    private static void menu(RecyclerView list, int position, int menuButton, int item) {
        row(list, position).findViewById(menuButton).performClick();
        // Takes the popup shown most recently, which is the one the click just opened.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the item by its id as if it were tapped, without any popup being displayed.
        popup.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The playlist row with this name (the database outlives a test, so others may be listed). */
    private static View named(RecyclerView list, String name) {
        // Scans from the last row back to the first and returns the first match; it throws with
        // the name when no row carries it.
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            View row = row(list, i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_album_name)).getText())) return row;
        }
        throw new AssertionError(name);
    }

    private int songCount() {
        // Counts every track the repository lists; the tests use it to see that a delete removed a
        // song from the library.
        return PlaylistRepository.getAllTracks(app).size();
    }

    @Test
    public void theAlbumListKeepsItsModeAndItsMenuPlaysAddsToAPlaylistAndDeletes() throws Exception {
        // Album view mode 1 gives a plain list rather than a grid, as the first assertion shows.
        new EqualizerSettings(app).setAlbumViewMode(1);
        song("Alpha", "Ann");
        song("Beta", "Bob");
        // Page 3 is the albums tab. The two songs make two albums, Alpha album and Beta album, and
        // the list has no header row, so it has two rows.
        LibraryActivity activity = start(3);
        RecyclerView albums = loaded(activity, R.id.recycler_view, 2);
        assertFalse(albums.getLayoutManager() instanceof GridLayoutManager);
        // Item 0 on row 1 plays that album, so Beta becomes the current song.
        menu(albums, 1, R.id.album_menu, 0);
        waitFor(() -> PlaybackController.isPlaying());
        assertEquals("Beta", PlaybackController.getCurrentSong().getTitle());
        // Item 1 opens the add-to-playlist picker as a fragment tagged ADD_PLAYLIST.
        menu(albums, 1, R.id.album_menu, 1);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST"));
        // Item 2 on row 0 deletes Alpha's album: the library drops from two songs to one and the
        // list reloads to one row.
        menu(albums, 0, R.id.album_menu, 2);
        assertEquals(1, songCount());
        loaded(activity, R.id.recycler_view, 1);
    }

    @Test
    public void anArtistPagePlaysShufflesAndItsTrackMenuQueuesRenamesAddsAndDeletes() throws Exception {
        // View mode 1 puts the artist's track list in list form, with the shuffle header at row 0.
        new EqualizerSettings(app).setViewMode(1);
        song("Alpha", "Ann");
        song("Beta", "Ann");
        song("Gamma", "Bob");
        // Page 2 lists artists: Ann and Bob give two rows, with Ann at row 0.
        LibraryActivity activity = start(2);
        row(loaded(activity, R.id.rv, 2), 0).performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof ArtistDetailFragment);
        // Ann's page has the header plus Alpha and Beta, 3 rows in all, with Beta at row 2.
        RecyclerView tracks = loaded(activity, R.id.track_list, 3);
        row(tracks, 2).performClick();
        waitFor(() -> PlaybackController.isPlaying());
        assertEquals("Beta", PlaybackController.getCurrentSong().getTitle());
        shuffle(tracks);
        // Shuffling Ann's page sets play mode 5 and fills the queue with her two songs.
        assertEquals(5, PlaybackController.getPlayMode());
        assertEquals(2, PlaybackController.getCurrentQueue().size());

        // Queueing row 1 adds that track to the queue once more, so its size goes from 2 to 3.
        menu(tracks, 1, R.id.track_menu, util.NotificationHelper.ACTION_QUEUE);
        assertEquals(3, PlaybackController.getCurrentQueue().size());
        menu(tracks, 1, R.id.track_menu, 1);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ADD_PLAYLIST"));
        // The new title is the playing song's title plus " 2", and the renamed row is the one
        // holding that song: Alpha at row 1, otherwise Beta at row 2. Renaming the playing song
        // lets the notification check below show that the rename reached it.
        String playing = PlaybackController.getCurrentSong().getTitle() + " 2";
        int row = playing.startsWith("Alpha") ? 1 : 2;
        menu(tracks, row, R.id.track_menu, 2);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText(playing);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Looks the list up afresh on each poll, since the rename reloads the page.
        waitFor(() -> playing.equals(title(list(activity, R.id.track_list), row)));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The first posted notification now carries the new title.
        assertEquals(playing, shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Item 3 on row 2 deletes that song: three songs become two, and Ann's page drops to the
        // header plus one track.
        menu(tracks, 2, R.id.track_menu, 3);
        assertEquals(2, songCount());
        loaded(activity, R.id.track_list, 2);
    }

    @Test
    public void anAlbumPageSelectBarCountsSelectsAllAndLeavesSelectMode() throws Exception {
        song("Alpha", "Ann");
        song("Beta", "Ann");
        // An update with no selection sets album First on every row, so both songs share one album
        // and the albums tab shows a single row.
        ContentValues first = new ContentValues();
        first.put("album", "First");
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, first, null, null);
        LibraryActivity activity = start(3);
        row(loaded(activity, R.id.recycler_view, 1), 0).performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof AlbumDetailLauncher.AlbumTracksFragment);
        loaded(activity, R.id.rv, 2);
        // Select is found by its text anywhere in the page's view tree and turns select mode on.
        LibraryActivityTest.clickText(activity.getCurrentFragment().getView(), "Select");
        ShadowLooper.idleMainLooper();
        ViewGroup bar = activity.findViewById(R.id.select_action);
        // The second child of the select bar holds the count text, Selected(n).
        TextView count = (TextView) bar.getChildAt(1);
        assertEquals("Selected(0)", count.getText().toString());
        // All selects both of the album's songs, so the count goes from 0 to 2.
        LibraryActivityTest.clickText(bar, "All");
        ShadowLooper.idleMainLooper();
        assertEquals("Selected(2)", count.getText().toString());
        // Back leaves select mode and hides the bar.
        LibraryActivityTest.clickText(bar, "Back");
        ShadowLooper.idleMainLooper();
        assertFalse(PlaybackController.isSelectMode());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aPlaylistPagePlaysShufflesAndRemovesATrack() throws Exception {
        new EqualizerSettings(app).setViewMode(1);
        song("Alpha", "Ann");
        song("Beta", "Bob");
        long mix = PlaylistRepository.createPlaylist(app, "Mix");
        List<TrackItem> all = PlaylistRepository.getAllTracks(app);
        // Mix holds Alpha and Beta.
        PlaylistRepository.addTracksToPlaylist(app, new long[]{all.get(0).getId(), all.get(1).getId()}, mix);
        LibraryActivity activity = start(6);
        // Page 6 lists one row more than there are playlists. The row is found by name because
        // playlists made by earlier tests are still there.
        named(loaded(activity, R.id.rv, PlaylistRepository.getPlaylists(app).size() + 1), "Mix").performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof TrackListFragment);
        // The header plus Alpha and Beta gives 3 rows, with Beta at row 2.
        RecyclerView tracks = loaded(activity, R.id.rv_playlist_tracks, 3);
        row(tracks, 2).performClick();
        waitFor(() -> PlaybackController.isPlaying());
        assertEquals("Beta", PlaybackController.getCurrentSong().getTitle());
        shuffle(tracks);
        assertEquals(5, PlaybackController.getPlayMode());

        // Removing row 1 takes Alpha out of Mix only; the list reloads to the header plus Beta at
        // row 1.
        menu(tracks, 1, R.id.track_menu, util.NotificationHelper.ACTION_REMOVE);
        assertEquals(1, PlaylistRepository.getPlaylistTracks(app, mix).size());
        waitFor(() -> list(activity, R.id.rv_playlist_tracks).getAdapter().getItemCount() == 2
                && "Beta".equals(title(list(activity, R.id.rv_playlist_tracks), 1)));
        // Removing Beta leaves Mix empty, so the empty state shows, yet both songs stay in the
        // library.
        menu(tracks, 1, R.id.track_menu, util.NotificationHelper.ACTION_REMOVE);
        waitFor(() -> activity.getCurrentFragment().getView().findViewById(R.id.ll_playlist_empty).getVisibility() == View.VISIBLE);
        assertEquals(2, songCount());
    }

    @Test
    public void topRatedListsTracksAtTheMinimumRatingAndTogglesItsSort() throws Exception {
        song("Alpha", "Ann");
        song("Beta", "Bob");
        song("Gamma", "Cid");
        List<TrackItem> all = PlaylistRepository.getAllTracks(app);
        // The ratings 5 - 2 * i give Alpha 5, Beta 3 and Gamma 1.
        for (int i = 0; i < 3; i++) {
            MusicDatabase.getInstance(app).getWritableDatabase().execSQL("INSERT INTO rating VALUES (?, ?)",
                    new Object[]{all.get(i).getId(), 5 - 2 * i});
        }
        // With a minimum rating of 2, Alpha and Beta qualify and Gamma does not.
        new EqualizerSettings(app).setRating(2);
        LibraryActivity activity = start(6);
        // Row 0 of the playlists page opens the top-rated list.
        row(loaded(activity, R.id.rv, PlaylistRepository.getPlaylists(app).size() + 1), 0).performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof TrackListFragment);
        // The header plus the two rated tracks, highest rating first: Alpha at row 1, Beta at row
        // 2.
        RecyclerView tracks = loaded(activity, R.id.rv_playlist_tracks, 3);
        assertEquals("Alpha", title(tracks, 1));
        assertEquals("Beta", title(tracks, 2));
        View header = row(tracks, 0);
        // Tapping the sort switches the header label to ascending and reorders the list so that
        // Beta comes first.
        header.findViewById(R.id.rl_rating_sort).performClick();
        assertEquals(app.getString(R.string.lib_sort_rating_asc),
                ((TextView) header.findViewById(R.id.tv_rating_sort)).getText().toString());
        waitFor(() -> "Beta".equals(title(list(activity, R.id.rv_playlist_tracks), 1)));
        // Remove on row 1 takes Beta off the top-rated list, leaving the header plus Alpha.
        menu(tracks, 1, R.id.track_menu, util.NotificationHelper.ACTION_REMOVE);
        waitFor(() -> list(activity, R.id.rv_playlist_tracks).getAdapter().getItemCount() == 2);
        assertEquals("Alpha", title(tracks, 1));
    }

    @Test
    public void theAddScreenSelectsAllReportsSongsAlreadyThereAndCancelKeepsThePlaylist() throws Exception {
        song("Alpha", "Ann");
        song("Beta", "Bob");
        long mix = PlaylistRepository.createPlaylist(app, "Mix");
        List<TrackItem> all = PlaylistRepository.getAllTracks(app);
        // Mix starts with Alpha only, so Beta is the one song that can still be added.
        PlaylistRepository.addTracksToPlaylist(app, new long[]{all.get(0).getId()}, mix);
        LibraryActivity library = start(6);
        PlaybackController.playList(0, all); // the add screen selects while a song plays
        waitFor(() -> PlaybackController.isPlaying());
        named(loaded(library, R.id.rv, PlaylistRepository.getPlaylists(app).size() + 1), "Mix").performClick();
        waitFor(() -> library.getCurrentFragment() instanceof TrackListFragment);
        LibraryActivityTest.clickText(library.getCurrentFragment().getView(), "Add");
        // Add starts SelectTrackAddToPlaylistActivity; its intent is read back and the screen is
        // built from it.
        Intent next = shadowOf(library).getNextStartedActivity();
        SelectTrackAddToPlaylistActivity screen = Robolectric.buildActivity(SelectTrackAddToPlaylistActivity.class, next).setup().get();
        RecyclerView tracks = screen.findViewById(R.id.rv_track_list);
        waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 2);
        TextView add = screen.findViewById(R.id.btn_add_to_playlist);
        // Select all picks the song that is not yet in Mix, so the button reads Add(1); a second
        // tap clears the picks and it reads Add(0).
        screen.findViewById(R.id.btn_select_all).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Add(1)", add.getText().toString());
        screen.findViewById(R.id.btn_select_all).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Add(0)", add.getText().toString());

        // Tapping row 0 picks a song that Mix already holds, as the song_already_exists toast
        // after Add shows.
        row(tracks, 0).performClick();
        ShadowLooper.idleMainLooper();
        add.performClick();
        assertEquals(app.getString(R.string.song_already_exists), ShadowToast.getTextOfLatestToast());
        // Cancel finishes the screen, and Mix keeps its single track.
        screen.findViewById(R.id.iv_cancel).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, PlaylistRepository.getPlaylistTracks(app, mix).size());
    }

    @Test
    public void theAddScreenOpensWithASongAlreadyPicked() {
        song("Alpha", "Ann");
        long mix = PlaylistRepository.createPlaylist(app, "Mix");
        // A track already in PlaybackController's selection is counted when the screen opens.
        PlaybackController.getSelectedTracks().add(PlaylistRepository.getAllTracks(app).get(0));
        // The screen reads the playlist's id and name from these two extras.
        Intent open = new Intent(app, SelectTrackAddToPlaylistActivity.class).putExtra("playlistId", mix).putExtra("playlistName", "Mix");
        SelectTrackAddToPlaylistActivity screen = Robolectric.buildActivity(SelectTrackAddToPlaylistActivity.class, open).setup().get();
        assertEquals("Add(1)", ((TextView) screen.findViewById(R.id.btn_add_to_playlist)).getText().toString());
    }

    private void send(String action) {
        // Sends the broadcast only to this app's package, so receivers registered as not exported
        // still get it.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
    }

    /** After a reload a list page has one divider and the grid none; Select, Back, Back closes it at once. */
    private void reloadedPage(LibraryActivity activity, int id, Runnable grid) throws InterruptedException {
        // The header plus two tracks after the reload. A single decoration shows that the reload
        // did not add a second divider.
        RecyclerView list = loaded(activity, id, 3);
        assertEquals(1, list.getItemDecorationCount());
        grid.run();
        assertEquals(0, list.getItemDecorationCount());
        LibraryActivityTest.clickText(activity.getCurrentFragment().getView(), "Select");
        activity.onBackPressed();
        activity.onBackPressed();
        // Advances the clock by one second so that delayed work posted by the back presses runs
        // before the next step.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void artistAndPlaylistPagesKeepOneDividerOverReloadsAndCloseRightAfterSelect() throws Exception {
        new EqualizerSettings(app).setViewMode(1);
        song("Alpha", "Ann");
        long mix = PlaylistRepository.createPlaylist(app, "Mix");
        PlaylistRepository.addTracksToPlaylist(app, new long[]{PlaylistRepository.getAllTracks(app).get(0).getId()}, mix);
        LibraryActivity activity = start(2);
        // There is one artist, Ann, and her page shows the header plus Alpha.
        row(loaded(activity, R.id.rv, 1), 0).performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof ArtistDetailFragment);
        loaded(activity, R.id.track_list, 2);
        // Beta is added under Ann after her page is open; the broadcast makes the artist page
        // reload to 3 rows.
        song("Beta", "Ann");
        send("android.intent.action.ui.recent.fragment.action");
        // View mode 0 is the grid, which drops the divider.
        reloadedPage(activity, R.id.track_list, () -> ((ArtistDetailFragment) activity.getCurrentFragment()).onViewModeSelected(0));

        new EqualizerSettings(app).setViewMode(1); // the pages share it
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(6);
        // Page 6 is the playlists tab; Mix is found by name among the playlists left by earlier
        // tests.
        named(loaded(activity, R.id.rv, PlaylistRepository.getPlaylists(app).size() + 1), "Mix").performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof TrackListFragment);
        loaded(activity, R.id.rv_playlist_tracks, 2);
        // Adding Beta to Mix and sending the add-to-playlist broadcast makes the open playlist
        // page reload to 3 rows.
        PlaylistRepository.addTracksToPlaylist(app, new long[]{PlaylistRepository.getAllTracks(app).get(1).getId()}, mix);
        send("fenvaro.music.equalizer.visualizer.add_to_playlist");
        reloadedPage(activity, R.id.rv_playlist_tracks, () -> ((TrackListFragment) activity.getCurrentFragment()).setViewMode(0));
    }

    @Test
    public void theTracksAndAlbumsTabsKeepOneDividerOverReloadsAndNoneInGrid() throws Exception {
        // Layout mode 1 and album view mode 1 put both tabs in list form, each with one divider.
        new EqualizerSettings(app).saveLayoutMode(1);
        new EqualizerSettings(app).setAlbumViewMode(1);
        song("Alpha", "Ann");
        LibraryActivity activity = start(1);
        // The tracks tab shows the header plus Alpha. Its fragment is kept here because the pager
        // moves to the albums tab next.
        RecyclerView tracks = loaded(activity, R.id.rv, 2);
        TracksFragment tracksTab = (TracksFragment) activity.getCurrentFragment();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3);
        RecyclerView albums = loaded(activity, R.id.recycler_view, 1);
        // Beta, by a new artist, adds both a track and an album; the two broadcasts make each tab
        // reload.
        song("Beta", "Bob");
        send("android.intent.action.ui.recent.fragment.action");
        send("android.intent.action.ui.state.action");
        waitFor(() -> tracks.getAdapter().getItemCount() == 3 && albums.getAdapter().getItemCount() == 2);
        assertEquals(1, tracks.getItemDecorationCount());
        assertEquals(1, albums.getItemDecorationCount());
        ((AlbumListFragment) activity.getCurrentFragment()).setViewMode(0);
        tracksTab.setLayoutMode(0);
        // Mode 0 on both tabs removes the divider from each list.
        assertEquals(0, tracks.getItemDecorationCount() + albums.getItemDecorationCount());
    }

    @Test
    public void theOpenTabsReloadAfterARenameOnSongsAndANewPlaylist() throws Exception {
        song("Alpha", "Ann");
        LibraryActivity activity = start(0);
        // Item 2 on row 0 is Rename, and the dialog's view is its text field.
        menu(loaded(activity, R.id.rv, 1), 0, R.id.track_menu, 2); // Rename
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Alpha 2");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The new title has to appear on tab 1, which shows that the open tab picked up the
        // rename.
        pager.setCurrentItem(1);
        waitFor(() -> "Alpha 2".equals(title(list(activity, R.id.rv), 0)));

        menu(list(activity, R.id.rv), 0, R.id.track_menu, 1); // Add to playlist, a new one
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // The last item of the playlist picker makes a new playlist, and a second dialog asks for
        // its name.
        pick.getListView().performItemClick(null, pick.getListView().getCount() - 1, 0);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Road");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(6);
        // The playlists tab reloads to one row per playlist plus one, and Road is among them.
        waitFor(() -> list(activity, R.id.rv).getAdapter().getItemCount() == PlaylistRepository.getPlaylists(app).size() + 1);
        named(list(activity, R.id.rv), "Road");
    }

    @Test
    public void aGenrePageListsTheSongsOfItsGenre() throws Exception {
        song("Alpha", "Ann");
        song("Beta", "Bob");
        ContentValues pop = new ContentValues();
        pop.put("genre", "Pop");
        // Only Alpha gets genre Pop.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pop, "title = ?", new String[]{"Alpha"});
        LibraryActivity activity = start(0);
        Bundle args = new Bundle();
        // The fragment reads its genre id and title from these arguments. It is added straight
        // into the container instead of being opened through the UI.
        args.putLong("genre_id", 1L);
        args.putString("title", "Pop");
        fragment.GenreDetailFragment page = new fragment.GenreDetailFragment();
        page.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, page).commitNow();
        // The genre page lists one song, Alpha.
        assertEquals("Alpha", title(loaded(activity, R.id.rv, 1), 0));
    }

    @Test
    public void theTracksTabPlaysShufflesJumpsToThePlayingTrackAndQueuesFromItsMenu() throws Exception {
        new EqualizerSettings(app).saveLayoutMode(1);
        // Thirty songs, Song 10 to Song 39, shown in list layout.
        for (int i = 10; i < 40; i++) song("Song " + i, "Ann");
        LibraryActivity activity = start(1);
        // The header plus 30 songs gives 31 rows, so row 2 is Song 11 and row 3 is Song 12.
        RecyclerView tracks = loaded(activity, R.id.rv, 31);
        row(tracks, 2).performClick();
        waitFor(() -> PlaybackController.isPlaying());
        assertEquals("Song 11", PlaybackController.getCurrentSong().getTitle());
        row(tracks, 3).performClick(); // a tap while a song plays plays its row
        waitFor(() -> "Song 12".equals(PlaybackController.getCurrentSong().getTitle()));
        shuffle(tracks);
        // Shuffle sets play mode 5. Queueing row 1, Song 10, then brings the queue to 31.
        assertEquals(5, PlaybackController.getPlayMode());
        menu(tracks, 1, R.id.track_menu, util.NotificationHelper.ACTION_QUEUE);
        assertEquals(31, PlaybackController.getCurrentQueue().size());

        // Plays index 29, the thirtieth track, which the last assertion expects to be Song 39.
        PlaybackController.playList(29, PlaylistRepository.getAllTracks(app));
        // The left button moves the list to the playing track; Song 39 is at row 30, the last row.
        activity.findViewById(R.id.left).performClick();
        assertEquals("Song 39", title(tracks, 30));
    }
}
