/*
 * Robolectric tests that open the library screen through its launcher, with songs inserted into a
 * test MediaStore provider, then check the select bar, search, refresh broadcasts, launch extras
 * and failed artwork loads. Select mode, the selection and the play queue live in static
 * PlaybackController state, which is why every test starts from a reset. start() inserts rows,
 * runs the launcher and follows the intent it fired into LibraryActivity, then waits until the
 * list shows one row per song. The helpers tap rows or text and then idle the main looper, so that
 * posted work has run before each assertion.
 */
package fenvaro.music.player.activity;

import static fenvaro.music.player.activity.LibraryActivityTest.clickText;
import static fenvaro.music.player.activity.LibraryActivityTest.row;
import static fenvaro.music.player.activity.LibraryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import fenvaro.music.player.R;
import mediastore.MediaStoreProvider;
import model.TrackItem;
import playback.PlaybackController;
import repository.PlaylistRepository;
import runner.HostContextShadow;
import util.EqualizerSettings;

/** The library screen's select bar, search, broadcasts, intents and artwork jobs, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
public class LibraryJobsTest {
    /**
     * Application context shared by the test's content resolver, preferences and the shadow that
     * records sent broadcasts and started activities.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Kept so that a test can recreate the activity it started.
     */
    private ActivityController<LibraryActivity> controller;

    @Before
    public void setUp() {
        // Registered under the "media" authority, the authority of
        // MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, so inserts from song() and the app's own
        // queries both reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Reset before each test so that a selection left by an earlier test cannot change counts
        // such as "Selected(0)".
        PlaybackController.setSelectMode(false);
        PlaybackController.clearSelected();
    }

    /**
     * Builds the path as folder + "/" + title + ".mp3", for example ("/sdcard/Music", "Alpha")
     * gives "/sdcard/Music/Alpha.mp3", and stores it with fixed artist and duration values.
     */
    private void song(String folder, String title) {
        ContentValues row = new ContentValues();
        String path = folder + "/" + title + ".mp3";
        row.put("_data", path);
        row.put("title", title);
        row.put("artist", "Ann");
        row.put("album", title + " album");
        row.put("duration", 120000);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // Gives the shadow media player info for the same path, with the row's 120000 ms duration,
        // so a player that prepares this song finds a known source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    /** The launcher binds the service and opens the library, with these songs on the device. */
    private LibraryActivity start(String... songs) throws Exception {
        for (String title : songs) song("/sdcard/Music", title);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Pops the intent that the launcher started and reuses it, so any extras the launcher set
        // also reach LibraryActivity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(LibraryActivity.class, next).setup();
        LibraryActivity activity = controller.get();
        // Waits for an exact row count, so start() only fits tests in which every song on the
        // device appears on the first page.
        waitFor(() -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getItemCount() == songs.length);
        return activity;
    }

    /**
     * Returns null while there is no fragment or no view yet, so waitFor conditions can poll
     * before the page exists.
     */
    private static RecyclerView list(LibraryActivity activity) {
        View page = activity.getCurrentFragment() == null ? null : activity.getCurrentFragment().getView();
        return page == null ? null : page.findViewById(R.id.rv);
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(View bar, String text) {
        clickText(bar, text);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the bar's second child as the count text. This depends on the bar's child order, and
     * child 2 is the "All" control checked further on.
     */
    private static String count(LibraryActivity activity) {
        View bar = activity.findViewById(R.id.select_action);
        return ((TextView) ((android.view.ViewGroup) bar).getChildAt(1)).getText().toString();
    }

    @Test
    public void theSelectBarCountsSelectsAllAndItsBackOrARecreateEndsSelectMode() throws Exception {
        LibraryActivity activity = start("Alpha", "Beta");
        View title = activity.findViewById(R.id.deep_default_title);
        // Tapping "Select" in the title bar turns select mode on with an empty selection.
        click(title, "Select");
        assertEquals("Selected(0)", count(activity));
        tap(list(activity), 0);
        assertEquals("Selected(1)", count(activity));
        // "All" selects both songs, and the test expects the count to read 2 and the "All" child
        // to be marked selected.
        click(activity.findViewById(R.id.select_action), "All");
        assertEquals(2, PlaybackController.getSelectedTracks().size());
        assertEquals("Selected(2)", count(activity));
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.select_action)).getChildAt(2).isSelected());
        // "Back" must clear both the mode and the selection and hide the bar.
        click(activity.findViewById(R.id.select_action), "Back");
        assertFalse(PlaybackController.isSelectMode());
        assertTrue(PlaybackController.getSelectedTracks().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.select_action).getVisibility());

        click(title, "Select");
        tap(list(activity), 1);
        // Recreates the activity while one row is selected. The test expects select mode to end
        // rather than come back.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertFalse(PlaybackController.isSelectMode());
        assertTrue(PlaybackController.getSelectedTracks().isEmpty());
        assertEquals(View.GONE, controller.get().findViewById(R.id.select_action).getVisibility());
    }

    @Test
    public void theSelectionIsPlayedAddedRemovedAndDeleted() throws Exception {
        // Created before start() so the playlist already exists when the picker dialog lists
        // playlists. Its id is used to count the tracks added.
        long mix = PlaylistRepository.createPlaylist(app, "Mix");
        LibraryActivity activity = start("Alpha", "Beta", "Gamma");
        View title = activity.findViewById(R.id.deep_default_title);
        View bar = activity.findViewById(R.id.select_action);
        click(title, "Select");
        // Selects rows 1 and 2, which are Beta and Gamma in the list's order. Play then queues
        // only those two, starts at Beta and leaves select mode.
        tap(list(activity), 1);
        tap(list(activity), 2);
        click(bar, "Play");
        waitFor(PlaybackController::isPlaying);
        assertEquals("Beta", PlaybackController.getCurrentSong().getTitle());
        assertEquals(2, PlaybackController.getCurrentQueue().size());
        assertFalse(PlaybackController.isSelectMode());

        click(title, "Select");
        click(bar, "Play"); // nothing selected: a toast, the queue kept
        assertEquals(app.getString(R.string.no_song_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(2, PlaybackController.getCurrentQueue().size());
        // Rows 0 and 1 (Alpha, Beta) go into Mix, which is item 0 in the picker because it is the
        // only playlist.
        tap(list(activity), 0);
        tap(list(activity), 1);
        click(bar, "Add to playlist");
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        pick.getListView().performItemClick(null, 0, 0); // "Mix"
        ShadowLooper.idleMainLooper();
        assertEquals(2, PlaylistRepository.getPlaylistTracks(app, mix).size());
        assertFalse(PlaybackController.isSelectMode());

        // Deleting a queued song takes its row from the device and prunes the queue.
        click(title, "Select");
        // Row 2 is Gamma. Deleting it leaves 2 rows on the device and shrinks the earlier queue of
        // Beta and Gamma to just Beta.
        tap(list(activity), 2);
        click(bar, "Delete");
        assertEquals(2, PlaylistRepository.queryTracks(app, null, null, "title_key").size());
        assertEquals(1, PlaybackController.getCurrentQueue().size());
        assertEquals("Beta", PlaybackController.getCurrentQueue().get(0).getTitle());
        assertFalse(PlaybackController.isSelectMode());

        // On the playlist's page the bar removes the selection from that playlist.
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(6);
        // Waits until the page at index 6 lists at least two entries.
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() >= 2);
        // Walks the rows and taps the one whose name reads "Mix", stopping once that tap has
        // opened the playlist's track page.
        for (int i = 0; !(activity.getCurrentFragment() instanceof music.playlist.picker.TrackListFragment); i++) {
            View row = row(list(activity), i);
            if ("Mix".contentEquals(((TextView) row.findViewById(R.id.tv_album_name)).getText())) tap(list(activity), i);
        }
        waitFor(() -> activity.getCurrentFragment() instanceof music.playlist.picker.TrackListFragment);
        // The playlist page shows its tracks in rv_playlist_tracks, not rv, so list() cannot reach
        // them.
        RecyclerView songs = activity.getCurrentFragment().getView().findViewById(R.id.rv_playlist_tracks);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() >= 2);
        click(activity.getCurrentFragment().getView(), "Select");
        // Selects the last of Mix's two tracks. "Remove" asks for confirmation, and the positive
        // button confirms it, taking Mix from 2 tracks to 1.
        tap(songs, songs.getAdapter().getItemCount() - 1);
        click(bar, "Remove");
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, PlaylistRepository.getPlaylistTracks(app, mix).size());
        assertFalse(PlaybackController.isSelectMode());
    }

    @Test
    public void searchFiltersAndItsDismissRefreshesTheListsOrClosesTheScreen() throws Exception {
        LibraryActivity activity = start("Alpha", "Beta");
        View search = activity.findViewById(R.id.search_view);
        click(activity.findViewById(R.id.deep_default_title), "Search");
        assertEquals(View.VISIBLE, search.getVisibility());
        // Reaches the field and the results list by child position inside the search view, so
        // these casts follow that layout's order.
        EditText query = (EditText) ((android.view.ViewGroup) ((android.view.ViewGroup) search).getChildAt(0)).getChildAt(0);
        ListView results = (ListView) ((android.view.ViewGroup) search).getChildAt(1);
        // "lph" falls in the middle of "Alpha", and the test expects it to match only that title.
        // Results are plain title strings.
        query.setText("lph");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Alpha", results.getAdapter().getItem(0));
        // Picking a result must close the search and play the picked song.
        results.performItemClick(null, 0, 0);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals("Alpha", PlaybackController.getCurrentSong().getTitle());
        // Runs 600 ms of delayed main-looper work, so posted broadcasts have been sent before the
        // check.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.ui.list_notifiy.action".equals(i.getAction())));
        // No auto_close preference has been written yet, so the screen stays open after a pick.
        assertFalse(activity.isFinishing());

        // commit() writes the preference synchronously, so the screen sees it at its next search
        // dismissal.
        app.getSharedPreferences("equalizer_settings", 0).edit().putBoolean("auto_close", true).commit();
        click(activity.findViewById(R.id.deep_default_title), "Search");
        query.setText("none");
        click(search, "Close"); // the search's own close: closes it and leaves the screen open
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, search.getVisibility());
        assertFalse(activity.isFinishing());
        // With auto_close on, a picked result is expected to finish the activity once the delayed
        // work has run.
        click(activity.findViewById(R.id.deep_default_title), "Search");
        query.setText("Beta");
        results.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    /**
     * Closes a selection's playlist picker without choosing, then adds one song from its row menu,
     * and checks that select mode stays off.
     */
    @Test
    public void anAddToPlaylistClosedUnusedDoesNotTurnSelectModeOnAtALaterAdd() throws Exception {
        PlaylistRepository.createPlaylist(app, "Mix");
        LibraryActivity activity = start("Alpha");
        click(activity.findViewById(R.id.deep_default_title), "Select");
        tap(list(activity), 0);
        click(activity.findViewById(R.id.select_action), "Add to playlist");
        // Dismissed without choosing a playlist.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.onBackPressed(); // as Android does on the back key
        ShadowLooper.idleMainLooper();
        row(list(activity), 0).findViewById(R.id.track_menu).performClick();
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0); // Add to playlist
        ShadowLooper.idleMainLooper();
        // Picks the first playlist for the single song from the row menu.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(PlaybackController.isSelectMode());
    }

    @Test
    public void refreshBroadcastsReloadTheQueueMenuAndClearingShowsTheEmptyTexts() throws Exception {
        LibraryActivity activity = start("Alpha", "Beta");
        tap(list(activity), 0);
        waitFor(PlaybackController::isPlaying);
        // Tapping row 0 queues both songs, so the header menu's popup list shows 2 entries.
        activity.findViewById(R.id.iv_header_menu).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(2, menu.getAdapter().getCount());
        String[] refreshes = {"android.intent.action.ui.state.action", "fenvaro.music.equalizer.visualizer.update_video_list",
                "android.intent.action.ui.recent.fragment.action", "fenvaro.music.equalizer.visualizer.artwork_update_page"};
        // In each pass the queue grows by one without any announcement, so the menu still shows
        // the old count of 2 + i until the broadcast reloads it to 3 + i. For example, with i = 0
        // the menu goes from 2 to 3. The action string is the assertion message, so a failure
        // names the broadcast that did not reload the menu.
        for (int i = 0; i < refreshes.length; i++) {
            List<TrackItem> queue = PlaybackController.getCurrentQueue();
            queue.add(queue.get(0)); // a change the service does not announce
            assertEquals(2 + i, menu.getAdapter().getCount());
            // Addressed to the app's own package, so the activity's receivers get it as an in-app
            // broadcast.
            app.sendBroadcast(new Intent(refreshes[i]).setPackage(app.getPackageName()));
            ShadowLooper.idleMainLooper();
            assertEquals(refreshes[i], 3 + i, menu.getAdapter().getCount());
        }

        // After this broadcast, the header artist is expected to show the library's empty-artist
        // text.
        app.sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.clean_list").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.library_no_track_artist),
                ((TextView) activity.findViewById(R.id.tv_header_artist)).getText().toString());
    }

    @Test
    public void theSliderExtraHidesTheHeaderAndFromCutterOpensTheCutterFolder() throws Exception {
        // outputPath ends with a separator, which is dropped here because song() adds its own "/".
        // For example "X/" becomes "X", and the song's path becomes "X/Cut.mp3".
        String cutter = helper.CutterInfo.outputPath;
        song(cutter.substring(0, cutter.length() - 1), "Cut");
        song("/sdcard/Music", "Alpha");
        // Does not use start(), because the cutter page lists 1 of the 2 songs on the device and
        // start() waits for all of them.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // "slider" should hide the background image and the coordinator layout, and "fromCutter"
        // should open an album-tracks page that holds only the song in the cutter folder.
        Intent next = shadowOf(app).getNextStartedActivity().putExtra("slider", true).putExtra("fromCutter", true);
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class, next).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.image_bg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.coordinatorLayout).getVisibility());
        waitFor(() -> activity.getCurrentFragment() instanceof music.playlist.picker.AlbumDetailLauncher.AlbumTracksFragment
                && list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 1);
    }

    @Test
    public void aFailedArtworkLoadWithTheFlagStoresThePathAndBroadcastsTheUpdate() throws Exception {
        LibraryActivity activity = start("Alpha");
        tap(list(activity), 0);
        waitFor(PlaybackController::isPlaying);
        long id = PlaybackController.getCurrentSong().getId();
        // With the flag false, the test expects nothing to be stored for this song.
        activity.onLoadFailed(false, id, "/sdcard/skip.jpg", 0, 3);
        assertEquals(null, new EqualizerSettings(app).getArtwork("artwork_0", id));
        // With the flag true, the path is stored and read back under "artwork_0" and the song id.
        // A broadcast then carries the last argument, 3, as its artwork_position, and an
        // "update_widget" broadcast goes with it.
        activity.onLoadFailed(true, id, "/sdcard/art.jpg", 0, 3);
        assertEquals("/sdcard/art.jpg", new EqualizerSettings(app).getArtwork("artwork_0", id));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> (app.getPackageName() + ".artwork_update").equals(i.getAction())
                && i.getIntExtra("artwork_position", 0) == 3));
        assertTrue(sent.stream().anyMatch(i -> "update_widget".equals(i.getAction())));
    }
}
