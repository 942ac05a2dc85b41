/*
 * Tests the static playback controller against a real music service under Robolectric. setUp
 * registers the media content provider and inserts four 185-second tracks. It also gives the media
 * player shadow their durations, so each file can be prepared. bind builds the service, routes
 * bindService to its binder and idles the main looper, so the connection is made before a test
 * goes on. Tests drive the controller's queue, play-mode, effect and progress calls, then read
 * results back through the controller, the saved preferences, or the service's private fields by
 * reflection. clearService runs first in setUp because the controller's state is reached through
 * static calls and would otherwise carry over between tests.
 */
package playback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import callback.PlayModeCallback;
import config.PlaybackStatePrefs;
import fenvaro.music.player.service.MusicService;
import mediastore.MediaStoreProvider;
import model.TrackItem;
import operation.PlaylistOperations;
import repository.PlaylistRepository;
import util.EqualizerSettings;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private Activity activity;
    /**
     * Holds the rows as the repository returns them; the assertions rely on the order Alpha, Beta,
     * Delta, Gamma, so index 2 is Delta and index 3 is Gamma.
     */
    private List<TrackItem> songs;

    @Before
    public void setUp() {
        PlaybackController.clearService();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (String name : new String[]{"Alpha", "Beta", "Gamma", "Delta"}) {
            ContentValues row = new ContentValues();
            row.put("_data", "/music/" + name + ".mp3");
            row.put("title", name);
            row.put("artist", "Band");
            row.put("album", "Album");
            row.put("duration", 185000);
            app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
            // Without media info for a path the player shadow cannot prepare that file; 185000 ms
            // is the duration asserted later, and 0 is the preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + name + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(185000, 0));
        }
        songs = PlaylistRepository.getAllTracks(app);
        // A bare activity serves only as the context that binds the service.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MusicService bind() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Robolectric binds nothing by itself: this maps the service's component to the binder it
        // returns, and the idle below lets the connection callback run before bind returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(null));
        assertNotNull(PlaybackController.bindService(activity, null));
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * Reads a private field of the service by reflection, so tests can check effect objects the
     * controller does not expose; a renamed field makes the lookup throw.
     */
    private static Object field(MusicService service, String name) throws Exception {
        Field field = MusicService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    /** The host's Virtualizer, which takes a strength as a device's does (Robolectric's says it takes none). */
    @Implements(Virtualizer.class)
    public static class StrengthVirtualizer extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Answers every unset parameter query with the int 1 in native byte order, which is
            // what lets the virtualizer accept a strength in these tests.
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, 1));
        }
    }

    /**
     * Reduces a track list to its titles, so queue order can be compared with a list literal.
     */
    private List<String> titles(List<TrackItem> list) {
        List<String> titles = new ArrayList<>();
        for (TrackItem item : list) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void bindStartsAndBindsTheServiceAfterFallbacks() {
        // Before any service is bound the controller answers with fallbacks: mode 4, preset 38, no
        // song, no queue, not playing; once bound, the mode reads 2.
        assertEquals(4, PlaybackController.getPlayMode());
        assertEquals(38, PlaybackController.getPresetId());
        assertNull(PlaybackController.getCurrentSong());
        assertNull(PlaybackController.getQueueIds());
        assertFalse(PlaybackController.isPlaying());
        bind();
        // Binding must also start the service, which the shadow records as the next started
        // service.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(PlaybackController.getService());
        assertEquals(2, PlaybackController.getPlayMode());
    }

    @Test
    public void playsPausesResumesSeeksAndReportsProgress() throws Exception {
        bind();
        // Index 1 selects Beta, and the duration comes from the media info registered in setUp.
        PlaybackController.playList(1, songs);
        assertTrue(PlaybackController.isPlaying());
        assertEquals("Beta", PlaybackController.getCurrentSong().getTitle());
        assertEquals(185000L, PlaybackController.getDuration());
        // Calling playFromPosition on the index already playing toggles it: the first call pauses,
        // the second resumes.
        PlaybackController.playFromPosition(1, songs);
        assertFalse(PlaybackController.isActive());
        PlaybackController.playFromPosition(1, songs);
        assertTrue(PlaybackController.isActive());
        // The next track after Beta at index 1 is Delta at index 2.
        PlaybackController.nextTrack();
        assertEquals("Delta", PlaybackController.getCurrentSong().getTitle());
        // Seeks to 65000 ms; the position is read back in seconds, so 65.0 within half a second.
        PlaybackController.seekTo(65000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(65.0, PlaybackController.getCurrentPosition(), 0.5);
        PlaybackController.applyPlayMode(5, null, 0); // shuffled: the bar's play button passes the play order
        // In shuffled mode the bar passes the current queue and its index; two presses must pause
        // and resume the same song without restarting it, so the position stays at 65 s.
        for (int press = 0; press < 2; press++) {
            PlaybackController.playFromPosition(PlaybackController.getQueueIndex(), PlaybackController.getCurrentQueue());
        }
        assertTrue(PlaybackController.isActive());
        assertEquals(65.0, PlaybackController.getCurrentPosition(), 0.5);

        List<Message> messages = new ArrayList<>();
        // Each message is copied because the looper recycles the original once handleMessage
        // returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        // The timer is captured through the callback, so the test can cancel it and leave no timer
        // thread ticking afterwards.
        Timer[] started = new Timer[1];
        PlaybackController.startProgressTimer(null, null, handler, (timer, task) -> started[0] = timer);
        for (int i = 0; i < 300 && messages.isEmpty(); i++) { // the timer's first tick, however busy the machine
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        started[0].cancel();
        Message last = messages.get(messages.size() - 1);
        // A position of 65 s formats as 1:05, and the 185000 ms duration as 3:05.
        assertEquals("1:05", last.getData().getString("currentProgress"));
        assertEquals("3:05", last.getData().getString("total"));

        // Stopping must clear both the playing and the active flags.
        PlaybackController.stopPlayback();
        assertFalse(PlaybackController.isPlaying());
        assertFalse(PlaybackController.isActive());
    }

    @Test
    public void queueKeepsItsOrderAndIndex() {
        bind();
        // The three songs are Alpha, Beta and Delta; songs.get(3), named gamma here, is Gamma.
        List<TrackItem> three = new ArrayList<>(songs.subList(0, 3));
        PlaybackController.playList(0, three);
        TrackItem gamma = songs.get(3);
        // addNextSong puts Gamma right after the current Alpha (Alpha, Gamma, Beta, Delta);
        // addToQueue with false appends Gamma at the end, and appendSongs adds Beta after that.
        PlaybackController.addNextSong(gamma);
        PlaybackController.addToQueue(gamma, false);
        PlaybackController.appendSongs(Arrays.asList(songs.get(1)));
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta", "Delta", "Gamma", "Beta"),
                titles(PlaybackController.getCurrentQueue()));
        // Two steps move from Alpha at 0 to Beta at 2; removing Alpha shifts every entry left, so
        // Beta must now sit at index 1, and the id array must match the new queue.
        PlaybackController.nextTrack();
        PlaybackController.nextTrack();
        PlaybackController.removeSongAndSync(songs.get(0).getId());
        assertEquals(Arrays.asList("Gamma", "Beta", "Delta", "Gamma", "Beta"), titles(PlaybackController.getCurrentQueue()));
        assertEquals("Beta", PlaybackController.getCurrentSong().getTitle());
        assertEquals(1, PlaybackController.getQueueIndex());
        assertArrayEquals(PlaybackController.toTrackIds(PlaybackController.getCurrentQueue()), PlaybackController.getQueueIds());

        PlaybackController.clearQueue();
        assertTrue(PlaybackController.isQueueEmpty());
        // After clearing, setPlaylist with index 3 over all four songs makes Gamma current.
        PlaybackController.setPlaylist(3, songs);
        assertEquals("Gamma", PlaybackController.getCurrentSong().getTitle());
        assertEquals(4, PlaybackController.getQueueSize());
        PlaybackController.stopPlayback();
        // loadPlaylist takes the saved playback state along with the three songs and is expected
        // to leave Beta current, prepared but not started: inactive, yet with its duration known.
        PlaybackController.loadPlaylist(PlaybackStatePrefs.getInstance(app), three, true);
        assertEquals(3, PlaybackController.getQueueSize());
        assertEquals("Beta", PlaybackController.getCurrentSong().getTitle());
        assertFalse(PlaybackController.isActive());
        assertEquals(185000L, PlaybackController.getDuration());
        PlaybackController.playList(2, three);
        PlaybackController.applyPlayMode(5, null, 0); // shuffled: Delta leads the play order
        PlaybackController.addNextSong(gamma); // and follows Delta in the original order too
        assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"), titles(PlaybackController.getOriginalQueue()));
    }

    @Test
    public void eachModePressMovesOnShowsAndSaves() {
        bind();
        ImageView icon = new ImageView(activity);
        // Each row holds the mode expected after one press, the drawable resource the icon must be
        // created from, and the string resource of the toast; starting from mode 2, four presses
        // go 3, 5, 1, 2, back where bind left it.
        int[][] steps = {{3, 2131231172, 2131887608}, {5, 2131231173, 2131886080}, {1, 2131231169, 2131887313},
                {2, 2131231170, 2131886854}};
        for (int[] step : steps) {
            PlaybackController.applyModeState(PlaybackController.getService(), icon);
            assertEquals(step[0], PlaybackController.getPlayMode());
            assertEquals(step[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(app.getString(step[2]), ShadowToast.getTextOfLatestToast());
            assertEquals(step[0], PlaybackStatePrefs.getInstance(app).getPlayMode());
        }
        // updatePlayModeIcon advances the mode by a single step too, from 2 to 3.
        PlaybackController.updatePlayModeIcon(icon); // one tap, one step
        assertEquals(3, PlaybackController.getPlayMode());
    }

    @Test
    public void effectModesToggleAndLevelsAreAppliedSavedAndReset() {
        bind();
        int[] seen = new int[2];
        PlayModeCallback callback = new PlayModeCallback() {
            @Override
            public void onEffectChanged(int effectId) {
                seen[0] = effectId;
            }

            @Override
            public void onSurroundChanged(int surroundId) {
                seen[1] = surroundId;
            }
        };
        EqualizerSettings settings = new EqualizerSettings(app);
        // switchPlayModeOne reports effect 3 and saves effect mode 2; a reverse switch then
        // reports 4, and a second one reports 0 and saves -1.
        PlaybackController.switchPlayModeOne(true, callback);
        assertEquals(3, seen[0]);
        assertEquals(2, settings.getEffectMode());
        PlaybackController.switchPlayModeReverse(true, callback);
        assertEquals(4, seen[0]);
        PlaybackController.switchPlayModeReverse(true, callback);
        assertEquals(0, seen[0]);
        assertEquals(-1, settings.getEffectMode());
        PlaybackController.switchPlayModeWide(true, callback);
        assertEquals(2, seen[1]);
        // Choosing preset 40 twice turns it off again, back to the fallback 38.
        PlaybackController.setPreset(40, null, true);
        assertEquals(40, PlaybackController.getPresetId());
        PlaybackController.setPreset(40, null, true);
        assertEquals(38, PlaybackController.getPresetId());

        PlaybackController.playList(0, songs);
        PlaybackController.setBandLevel(2, 3000F);
        PlaybackController.setPlaybackTempo(20F, false);
        PlaybackController.setPitch(2F);
        PlaybackController.setPanning(-0.5F);
        // A pan of -0.5 reads back as a balance of -50, on a scale of a hundred.
        assertEquals(3000, PlaybackController.getEqualizerBand(2));
        assertEquals(20F, settings.getTempo(), 0F);
        assertEquals(2F, settings.getPitch(), 0F);
        assertEquals(-50, PlaybackController.getBalance());
        // Both resets must zero what was set above: band 2 returns to 0 and the surround id to 0.
        PlaybackController.resetEqualizer();
        PlaybackController.resetSurround();
        assertEquals(0, PlaybackController.getEqualizerBand(2));
        assertEquals(0, PlaybackController.getService().getSurroundId());
    }

    @Test
    @Config(shadows = StrengthVirtualizer.class)
    public void theVirtualizerKnobStandsAtTheNextSongUnlessASurroundIsChosen() throws Exception {
        MusicService service = bind();
        PlaybackController.playList(0, songs);
        // A virtualizer set to 0 must not carry over: after the next song its strength reads 1000,
        // and choosing the wide surround then sets it to 666.
        PlaybackController.setVirtualizerAndResume(0F, false);
        PlaybackController.nextTrack();
        assertEquals(1000, ((Virtualizer) field(service, "virtualizer")).getRoundedStrength());
        PlaybackController.switchPlayModeWide(true, null);
        assertEquals(666, ((Virtualizer) field(service, "virtualizer")).getRoundedStrength());
    }

    @Test
    @Config(shadows = StrengthVirtualizer.class)
    public void aNewServiceAppliesTheSavedEqualizerToItsEffects() throws Exception {
        bind();
        new EqualizerSettings(app).setEqualizerEnabled(true); // as the equalizer's switch saves it
        // A bass of 0.5 is saved as strength 500; the fresh service built after clearService must
        // read it back, along with the enabled equalizer and a virtualizer strength of 1000, once
        // a song plays.
        PlaybackController.setBass(0.5F);
        PlaybackController.setVirtualizerAndResume(0F, false);
        PlaybackController.clearService();
        MusicService service = bind();
        PlaybackController.playList(0, songs);
        assertTrue(((Equalizer) field(service, "equalizer")).getEnabled());
        assertEquals(500, field(service, "effectStrength"));
        assertEquals(1000, ((Virtualizer) field(service, "virtualizer")).getRoundedStrength());
    }

    @Test
    @Config(shadows = StrengthVirtualizer.class)
    public void bassBoostAndVirtualizerActWithTheEqualizerOff() throws Exception {
        MusicService service = bind();
        PlaybackController.playList(0, songs);
        PlaybackController.pauseEqualizer(); // the equalizer's switch off
        // Turning the equalizer off must leave bass boost and the virtualizer enabled.
        assertFalse(((Equalizer) field(service, "equalizer")).getEnabled());
        assertTrue(((BassBoost) field(service, "bassBoost")).getEnabled());
        assertTrue(((Virtualizer) field(service, "virtualizer")).getEnabled());
    }

    @Test
    public void aPlaylistListsItsSongsInTheOrderItsPageMenuSets() {
        // Adds Alpha and then Beta; with the title key sorted descending, the playlist must list
        // Beta first.
        long playlist = PlaylistRepository.createPlaylist(app, "Mix");
        PlaylistRepository.addTracksToPlaylist(app, new long[]{songs.get(0).getId(), songs.get(1).getId()}, playlist);
        PlaylistRepository.setTrackListSortOrder(app, "title_key DESC"); // LibraryActivity on the playlist page
        assertEquals(Arrays.asList("Beta", "Alpha"), titles(PlaylistRepository.getPlaylistTracks(app, playlist)));
    }

    @Test
    public void editedAndDeletedSongsChangeTheStoreAndTheQueue() {
        bind();
        PlaybackController.playList(0, songs);
        // Only the title changes; updateTrack writes the store and updateSongInfo the queue, and
        // both must show the new title at index 2.
        TrackItem edited = new TrackItem(songs.get(2).getId(), "Delta Ray", "Band", "Album", 0, null, 0, 0);
        assertTrue(PlaylistRepository.updateTrack(app, edited));
        PlaybackController.updateSongInfo(app, edited);
        assertEquals("Delta Ray", PlaylistRepository.getAllTracks(app).get(2).getTitle());
        assertEquals("Delta Ray", PlaybackController.getCurrentQueue().get(2).getTitle());

        List<TrackItem> doomed = Arrays.asList(songs.get(0), songs.get(1));
        // The checks after this call rely on onComplete having already removed the two tracks from
        // the queue.
        PlaylistRepository.deleteTracks(activity, PlaybackController.toTrackIds(doomed), new PlaylistOperations.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(List paths) {
                PlaybackController.deleteSongs(activity, doomed);
            }

            @Override
            public void onProgress(int done, int total, long id) {
            }
        });
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
        // The playing Alpha is deleted along with Beta, so the first remaining song, Delta Ray,
        // becomes current at index 0.
        assertEquals(Arrays.asList("Delta Ray", "Gamma"), titles(PlaybackController.getCurrentQueue()));
        assertEquals("Delta Ray", PlaybackController.getCurrentSong().getTitle());
        assertEquals(0, PlaybackController.getQueueIndex());
    }

    @Test
    public void modesRepeatOneSongStopAtTheEndShuffleAndRepeatTheList() {
        bind();
        // Mode 3 is set before Gamma, the last of the four, starts; 186 s of looper time passes
        // the 185 s track's end, and Gamma must still be current and active, with getQueue holding
        // 2 entries.
        PlaybackController.applyPlayMode(3, null, 0);
        PlaybackController.playList(3, songs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(186));
        assertEquals("Gamma", PlaybackController.getCurrentSong().getTitle());
        assertTrue(PlaybackController.isActive());
        assertEquals(2, PlaybackController.getQueue().size());
        // With mode 1, the same run past the end leaves Gamma current but inactive.
        PlaybackController.applyPlayMode(1, null, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(186));
        assertEquals("Gamma", PlaybackController.getCurrentSong().getTitle());
        assertFalse(PlaybackController.isActive());
        PlaybackController.applyPlayMode(5, null, 0); // as the pages' "Shuffle all": the current song leads
        assertEquals(0, PlaybackController.getQueueIndex());
        assertEquals("Gamma", PlaybackController.getCurrentQueue().get(0).getTitle());
        PlaybackController.applyPlayMode(2, null, 0);
        // Under mode 2 the next track after Gamma, the last song, is Alpha at the head.
        PlaybackController.nextTrack();
        assertEquals("Alpha", PlaybackController.getCurrentSong().getTitle());
    }
}
