/*
 * Holds the queue and plays it through one MediaPlayer, driven by PlaybackController through
 * MusicBinder and by widget and notification broadcasts through widgetReceiver. Every song change
 * goes through playAt. playAt prepares and starts the song, then records history, saves the
 * position and updates listeners, the notification and the widgets. Audio effects are created
 * lazily on the player's session by effects(). applyEffects reapplies every stored level after
 * each prepare and each setting change. The list as given is kept in originalQueue; orderQueue
 * rebuilds the play-order queue and its id array from it whenever shuffle or the list changes.
 */
package fenvaro.music.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.core.content.ContextCompat;

import audio.AudioEffect;
import config.EqualizerListener;
import config.PlaybackStatePrefs;
import data.FavoritesManager;
import data.PlaylistManager;
import data.RecordManager;
import events.SongEventListener;
import fenvaro.music.player.base.BaseApplication;
import listener.PlaybackListener;
import model.TrackItem;
import playback.PlaybackController;
import util.EqualizerSettings;
import util.NotificationHelper;

/**
 * Plays the queue through MediaPlayer, started and bound. It holds the queue (in play order and in
 * its original order for shuffle), the repeat/shuffle mode, the effect groups and levels, saves
 * them in PlaybackStatePrefs and EqualizerSettings, and tells its listeners of changes.
 */
public class MusicService extends Service {
    /** The home-screen widgets' button commands, which WidgetOnePixelActivity broadcasts here. */
    public static final String ACTION_PREVIOUS = "fenvaro.music.player.widget.PREVIOUS";
    public static final String ACTION_PLAY = "fenvaro.music.player.widget.PLAY";
    public static final String ACTION_NEXT = "fenvaro.music.player.widget.NEXT";
    public static final String ACTION_PLAY_MODE = "fenvaro.music.player.widget.PLAY_MODE";
    public static final String ACTION_FAVORITE = "fenvaro.music.player.widget.FAVORITE";
    /** Sent by the pages after a rename: the notification shows the song as it now is. */
    public static final String ACTION_NOTIFY = "fenvaro.music.equalizer.visualizer.notify_notification";
    private static final String TAG = "MusicService";
    /**
     * presetId holds this value when the equalizer is off at start, and again after resetPreset.
     */
    public static final int PRESET_NONE = 38;
    /**
     * Ids of the channel group; settings store an index into this array, so a stored channel mode
     * of 2 means id 17, and -1 means none.
     */
    private static final int[] CHANNELS = {9, 16, 17, 18};

    private final MusicBinder binder = new MusicBinder();
    private final List<PlaybackListener> listeners = new ArrayList<>();
    private final List<EqualizerListener> equalizerListeners = new ArrayList<>();
    /**
     * Play order, shuffled when cycleMode is 1; queueIndex and nextIndex refer to this list.
     */
    private final List<TrackItem> queue = new ArrayList<>();
    /**
     * The list in the order it was given; this is what saveQueue persists.
     */
    private final List<TrackItem> originalQueue = new ArrayList<>();
    /**
     * Each call to playAt appends the song, including repeats of the same song.
     */
    private final List<TrackItem> history = new ArrayList<>();
    private SongEventListener songEventListener;
    private MediaPlayer player;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private boolean noEffects;
    private EqualizerSettings settings;
    private PlaybackStatePrefs defaults;
    /**
     * The ids of queue in the same order; setQueueIds can overwrite it without touching queue.
     */
    private long[] queueIds = new long[0];
    private int queueIndex;
    private TrackItem currentSong;
    /**
     * True once the player holds a prepared song, including while paused; cleared by reset, stop
     * and release.
     */
    private boolean prepared;
    /**
     * True only while the song is meant to be playing; pause, stop, failure and the end of the
     * list clear it.
     */
    private boolean active;
    /**
     * One-shot flag read by onSongCompleted: it lets a repeat-one song move on once, then is
     * cleared.
     */
    private boolean repeat;
    private boolean looping;
    private int playMode;
    /**
     * cycleMode 1 shuffles; orderMode is 0 play once, 1 repeat list, 2 repeat song.
     */
    private int cycleMode;
    private int orderMode;
    private int speedMode;
    /**
     * An id of 0 in any group means no effect is chosen, and effectOf then returns null.
     */
    private int effectId;
    private int surroundId;
    private int sceneId;
    private int channelId;
    private int stereoId;
    private int presetId = PRESET_NONE;
    private int effectStrength;
    /**
     * Speed is a rate multiplier, pitch is in semitones and pan runs from -1 (left) to 1 (right).
     */
    private float speed = 1.0F;
    private float pitch;
    private float pan;
    private final Handler widgetHandler = new Handler(Looper.getMainLooper());
    /** While playing, tells the widgets the progress every second. */
    private final Runnable widgetProgress = new Runnable() {
        @Override
        public void run() {
            // The progress extra marks a progress-only tick, unlike the plain broadcast sent by
            // updateWidget.
            sendBroadcast(new Intent("update_widget").setPackage(getPackageName()).putExtra("progress", true));
            // The chain reposts itself only while active, so a pause or stop ends it after at most
            // one more tick.
            if (active) {
                widgetHandler.postDelayed(this, 1000);
            }
        }
    };
    private final BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs on the main thread, the same thread as
            // the binder's transport methods when they are called from screens.
            onWidgetAction(intent.getAction());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new EqualizerSettings(this);
        defaults = PlaybackStatePrefs.getInstance(this);
        playMode = defaults.getPlayMode();
        // Repeat and shuffle are derived from the saved play mode: mode 5 shuffles; mode 1 plays
        // once, modes 3 and 6 repeat the song, and any other mode repeats the list. For example,
        // mode 3 gives cycleMode 0 and orderMode 2.
        cycleMode = playMode == 5 ? 1 : 0;
        orderMode = playMode == 1 ? 0 : playMode == 3 || playMode == 6 ? 2 : 1;
        // Effect, surround and scene modes are stored as id minus one, so a stored -1 becomes id 0
        // (none) and a stored 0 becomes id 1.
        effectId = settings.getEffectMode() + 1;
        surroundId = settings.getSurroundMode() + 1;
        sceneId = settings.getSceneMode() + 1;
        channelId = settings.getChannelMode() >= 0 ? CHANNELS[settings.getChannelMode()] : 0;
        // Stereo is stored as 0 or 1 for ids 19 or 20, and as -1 for none.
        stereoId = settings.getStereoMode() >= 0 ? settings.getStereoMode() + 19 : 0;
        presetId = settings.isEqualizerEnabled() ? settings.getPreset() : PRESET_NONE;
        effectStrength = settings.getBassStrength();
        // Tempo is a percent change: a stored 25 gives speed 1.25, and -50 gives 0.5.
        speed = 1.0F + settings.getTempo() / 100.0F;
        pitch = settings.getPitch();
        // Balance is stored in percent, so -50 becomes a pan of -0.5.
        pan = settings.getBalance() / 100.0F;
        IntentFilter filter = new IntentFilter(ACTION_PREVIOUS);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PLAY_MODE);
        filter.addAction(ACTION_FAVORITE);
        filter.addAction(ACTION_NOTIFY);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions; the broadcasts
        // must come from within this app.
        ContextCompat.registerReceiver(this, widgetReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not recreate the service after killing it; it runs
        // again only when started or bound.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(widgetReceiver);
        widgetHandler.removeCallbacks(widgetProgress);
        // The effects are released before the player whose audio session they are attached to.
        releaseEffects();
        releasePlayer();
        super.onDestroy();
    }

    private MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            // Each natural end of a song goes through onSongCompleted, which applies the repeat
            // and order rules.
            player.setOnCompletionListener(mp -> onSongCompleted());
        }
        return player;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        active = false;
        // Clearing noEffects lets the next player try again to create effects.
        noEffects = false;
    }

    private void releaseEffects() {
        // The three effects are created together, so checking the equalizer alone covers all of
        // them.
        if (equalizer != null) {
            equalizer.release();
            bassBoost.release();
            virtualizer.release();
            equalizer = null;
        }
    }

    /** Creates the audiofx effects on the player's session; false where the host has none. */
    private boolean effects() {
        // Effects are created at most once per player and never when there is no player; after one
        // failure they are not retried until the player is released.
        if (equalizer == null && player != null && !noEffects) {
            try {
                int session = player.getAudioSessionId();
                equalizer = new Equalizer(0, session);
                bassBoost = new BassBoost(0, session);
                virtualizer = new Virtualizer(0, session);
                bassBoost.setEnabled(true); // its switch and knob act through its strength
                virtualizer.setEnabled(true);
            } catch (RuntimeException | UnsatisfiedLinkError e) {
                Log.w(TAG, "no audio effects: " + e);
                noEffects = true;
                return false;
            }
            // A new Equalizer starts disabled; startEqualizer enables it if the user had it on.
            // That call re-enters effects(), which now returns at once because the equalizer
            // exists.
            if (settings.isEqualizerEnabled()) {
                binder.startEqualizer();
            }
        }
        return equalizer != null;
    }

    private void applyBand(int band, float millibels) {
        // The band is dropped when the device has fewer bands, and the level is clamped to the
        // device's range in millibels.
        if (effects() && band < equalizer.getNumberOfBands()) {
            short[] range = equalizer.getBandLevelRange();
            equalizer.setBandLevel((short) band, (short) Math.max(range[0], Math.min(range[1], millibels)));
        }
    }

    private void applyEffects() {
        // Without a prepared song there is nothing to apply to; the same levels are applied again
        // after the next prepare.
        if (!prepared) {
            return;
        }
        for (int band = 0; band < 10; band++) {
            // Stored band levels are in thousandths of a dB, and dividing by ten gives millibels.
            applyBand(band, settings.getEqualizerBand(band) / 10.0F);
        }
        if (effects()) {
            if (bassBoost.getStrengthSupported()) {
                bassBoost.setStrength((short) effectStrength);
            }
            if (virtualizer.getStrengthSupported()) {
                // A chosen surround id overrides the knob: ids 1 to 3 give strengths 333, 666 and
                // 999, and id 0 uses the saved virtualizer value.
                virtualizer.setStrength((short) (surroundId > 0 ? surroundId * 333 : settings.getVirtualizer()));
            }
        }
        // For example, a globalVolume of 1.0 and a volume of 10 give full gain 1.0.
        float volume = BaseApplication.globalVolume * BaseApplication.volume / 10.0F;
        // Pan only lowers the opposite channel: a pan of 0.5 gives a left gain of 0.5 and a right
        // gain of 1.0.
        player.setVolume(volume * Math.min(1.0F, 1.0F - pan), volume * Math.min(1.0F, 1.0F + pan));
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed)
                    .setPitch((float) Math.pow(2.0, pitch / 12.0)));
        } catch (RuntimeException e) {
            Log.w(TAG, "playback params not applied: " + e);
        }
    }

    private void playAt(int index) {
        // Out-of-range indexes, such as -1 from indexOf on a missing song, are ignored and leave
        // everything as it was.
        if (index < 0 || index >= queue.size()) {
            return;
        }
        queueIndex = index;
        currentSong = queue.get(index);
        MediaPlayer mp = player();
        try {
            // The reset is needed before setDataSource on a player that already played a song;
            // prepare then blocks the calling thread while the file loads.
            mp.reset();
            prepared = false;
            mp.setDataSource(currentSong.getPath());
            mp.prepare();
            prepared = true;
            applyEffects();
            mp.start();
            active = true;
        } catch (java.io.IOException | RuntimeException e) {
            Log.w(TAG, "cannot play " + currentSong.getPath() + ": " + e);
            // A song that fails to load is still treated as current: the steps below record it and
            // report it with active false.
            active = false;
        }
        history.add(currentSong);
        RecordManager.getInstance(this).addRecord(currentSong);
        defaults.savePlayPosition(queueIndex, currentSong.getId());
        if (songEventListener != null) {
            songEventListener.onSongStarted(currentSong);
        }
        NotificationHelper.showPlayback(this, currentSong, active);
        // Listeners are iterated over a copy, so a listener may remove itself inside a callback.
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.onPrepared();
            listener.onMetaChanged(true);
            listener.onPlayStateChanged();
        }
        updateWidget();
    }

    private void notifyPlayState() {
        if (currentSong != null) {
            NotificationHelper.showPlayback(this, currentSong, active);
        }
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged();
        }
        updateWidget();
    }

    /** Redraws the widgets, and ticks their progress while playing. */
    private void updateWidget() {
        sendBroadcast(new Intent("update_widget").setPackage(getPackageName()));
        // Pending ticks are dropped before reposting, so only one progress chain runs at a time.
        widgetHandler.removeCallbacks(widgetProgress);
        if (active) {
            widgetHandler.postDelayed(widgetProgress, 1000);
        }
    }

    private void onWidgetAction(String action) {
        if (ACTION_PREVIOUS.equals(action)) {
            if (!queue.isEmpty()) {
                // Previous always wraps from the first song to the last, whatever the order mode:
                // at index 0 of five songs it plays index 4.
                playAt(queueIndex > 0 ? queueIndex - 1 : queue.size() - 1);
            }
        } else if (ACTION_PLAY.equals(action)) {
            if (active) {
                binder.pausePlayback();
            } else {
                binder.resumePlayback();
            }
        } else if (ACTION_NEXT.equals(action)) {
            binder.nextTrack();
        } else if (ACTION_PLAY_MODE.equals(action)) {
            PlaybackController.applyModeState(binder, null);
        } else if (ACTION_FAVORITE.equals(action) && currentSong != null) {
            FavoritesManager favorites = FavoritesManager.getInstance(this);
            if (favorites.isFavorite(currentSong.getId())) {
                favorites.removeSong(currentSong.getId());
            } else {
                favorites.addSong(currentSong);
            }
            // The lists that show favourites reload on it, as after a delete.
            sendBroadcast(new Intent("android.intent.action.ui.recent.fragment.action").setPackage(getPackageName()));
            // The favourite button's look depends on the new state, so the widgets redraw.
            updateWidget();
        } else if (ACTION_NOTIFY.equals(action) && currentSong != null) {
            NotificationHelper.showPlayback(this, currentSong, active);
        }
    }

    private void notifyQueue() {
        for (PlaybackListener listener : new ArrayList<>(listeners)) {
            listener.onListChanged();
        }
    }

    /** Index after the current one: -1 at the end of the queue when not repeating the list. */
    private int nextIndex() {
        if (queue.isEmpty()) {
            return -1;
        }
        // With three songs and queueIndex 2, next is 3. That gives -1 in play-once mode and 0 in
        // both repeat modes, so a user skip wraps even when repeating one song.
        int next = queueIndex + 1;
        if (next >= queue.size()) {
            return orderMode == 0 ? -1 : 0;
        }
        return next;
    }

    private void onSongCompleted() {
        if (songEventListener != null && currentSong != null) {
            songEventListener.onSongCompleted(currentSong);
        }
        // Repeat-one replays the same index unless the repeat flag asks to move on once; the flag
        // is cleared before moving.
        if (orderMode == 2 && !repeat) {
            playAt(queueIndex);
            return;
        }
        repeat = false;
        int next = nextIndex();
        if (next >= 0) {
            playAt(next);
        } else {
            // At the end of a play-once list the player is left as it is; only the state and the
            // screens are updated.
            active = false;
            notifyPlayState();
        }
    }

    private void saveQueue() {
        PlaylistManager.getInstance(this).saveSongs(originalQueue);
        // The pending flag records whether a non-empty list was saved.
        defaults.setPendingList(!originalQueue.isEmpty());
    }

    /** Queue in shuffled order with the current song first, or back in the original order. */
    private void orderQueue() {
        queue.clear();
        queue.addAll(originalQueue);
        if (cycleMode == 1) {
            Collections.shuffle(queue);
            // remove and indexOf match songs by equals, so only the first equal entry is moved to
            // the front.
            if (currentSong != null && queue.remove(currentSong)) {
                queue.add(0, currentSong);
            }
        }
        // A null or missing current song leaves the index at 0.
        queueIndex = Math.max(0, queue.indexOf(currentSong));
        queueIds = binder.toTrackIds(queue);
    }

    private void setEffectGroup(String group, int id) {
        // Each case keeps the id in memory and saves it in the form onCreate reads back. Any group
        // name not listed falls to the stereo case.
        switch (group) {
            case "effect":
                effectId = id;
                settings.setEffectMode(id - 1);
                break;
            case "surround":
                surroundId = id;
                settings.setSurroundMode(id - 1);
                break;
            case "scene":
                sceneId = id;
                settings.setSceneMode(id - 1);
                break;
            case "channel":
                channelId = id;
                int index = -1;
                for (int i = 0; i < CHANNELS.length; i++) {
                    // The last matching position wins; an id not in CHANNELS, such as 0, saves -1.
                    // For example, id 17 saves 2.
                    index = CHANNELS[i] == id ? i : index;
                }
                settings.setChannelMode(index);
                break;
            default:
                stereoId = id;
                settings.setStereoMode(id == 0 ? -1 : id - 19);
                break;
        }
        // applyEffects reapplies every level; of the group ids it reads only surroundId.
        applyEffects();
    }

    private static AudioEffect effectOf(String group, int id) {
        // Each call builds a new AudioEffect from the group name and id.
        return id == 0 ? null : new AudioEffect(group, id);
    }

    /** The service's interface to PlaybackController. */
    public class MusicBinder extends Binder {
        public void setPlaybackListener(PlaybackListener listener) {
            // A listener added twice is kept once; onServiceConnected runs right away on the first
            // add.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                listener.onServiceConnected();
            }
        }

        public void removePlaybackListener(PlaybackListener listener) {
            if (listeners.remove(listener)) {
                listener.onServiceDisconnected();
            }
        }

        public void setSongEventListener(SongEventListener listener) {
            songEventListener = listener;
        }

        public void setEqualizer(EqualizerListener listener) {
            // Unlike playback listeners, duplicates are not checked, so a listener added twice
            // hears each band change twice.
            equalizerListeners.add(listener);
        }

        public void removeEffect(EqualizerListener listener) {
            equalizerListeners.remove(listener);
        }

        // ---- transport

        /** Plays songs from index; the paused current song at index resumes instead. */
        public void playList(int index, List<TrackItem> songs) {
            // The resume shortcut applies only when the same song is paused and prepared and the
            // list equals either the given order or the play order; otherwise the queue is
            // replaced.
            if (index >= 0 && index < songs.size() && songs.get(index).equals(currentSong) && prepared && !active
                    && (songs.equals(originalQueue) || songs.equals(queue))) {
                resumePlayback();
                return;
            }
            // An index out of range gives a null start: the queue is still replaced, but playAt
            // gets -1 and plays nothing.
            TrackItem start = index >= 0 && index < songs.size() ? songs.get(index) : null;
            originalQueue.clear();
            originalQueue.addAll(songs);
            currentSong = start;
            orderQueue();
            saveQueue();
            notifyQueue();
            // With shuffle on, orderQueue has moved the start song to the front, so this plays
            // index 0.
            playAt(queue.indexOf(start));
        }

        /** Plays one song, added after the current one when it is not queued. */
        public void playSong(TrackItem song) {
            int index = queue.indexOf(song);
            if (index < 0) {
                // A new song goes right after the current one. With queue [A, B, C] at index 1,
                // song D gives [A, B, D, C] and plays index 2.
                index = queue.isEmpty() ? 0 : queueIndex + 1;
                queue.add(index, song);
                // The original list gets it after the current song as well, or at the front when
                // the current song is not in it.
                originalQueue.add(Math.min(originalQueue.size(), originalQueue.indexOf(currentSong) + 1), song);
                queueIds = toTrackIds(queue);
                saveQueue();
                notifyQueue();
            }
            playAt(index);
        }

        public void pausePlayback() {
            // Only an active player is paused; active is set only after a successful start, so the
            // player exists here.
            if (active) {
                player.pause();
                active = false;
                notifyPlayState();
            }
        }

        public void pausePlaying() {
            pausePlayback();
        }

        public void resumePlayback() {
            if (prepared && !active) {
                player.start();
                active = true;
                notifyPlayState();
            } else if (!prepared && currentSong != null) {
                // When nothing is prepared, as after stopPlayback or a release, the current song
                // starts again from its beginning.
                playAt(Math.max(0, queue.indexOf(currentSong)));
            }
        }

        public void resumeAudio() {
            resumePlayback();
        }

        public void stopPlayback() {
            if (prepared) {
                player.stop();
                // A stopped MediaPlayer must be prepared again, so clearing prepared sends the
                // next resume through playAt.
                prepared = false;
            }
            active = false;
            notifyPlayState();
        }

        /** Stops and frees the player; the queue stays. */
        public void stopMedia() {
            stopPlayback();
            releasePlayer();
        }

        /** Stops and empties the queue. */
        public void stopAll() {
            // The history and the saved list are left as they were.
            stopMedia();
            queue.clear();
            originalQueue.clear();
            queueIds = new long[0];
            currentSong = null;
            NotificationHelper.cancel(MusicService.this);
            notifyQueue();
        }

        /** Stops playback and the service, and tells the screens to close. */
        public void stopService() {
            stopMedia();
            NotificationHelper.cancel(MusicService.this);
            for (PlaybackListener listener : new ArrayList<>(listeners)) {
                // Screens are told to close before the service stops itself.
                listener.onExit();
            }
            stopSelf();
        }

        public void releaseAudio() {
            releaseEffects();
        }

        public void releaseResources() {
            releasePlayer();
        }

        public void releaseSession() {
            NotificationHelper.cancel(MusicService.this);
        }

        /** Next song as the user asks for it: the list wraps around except in play-once order. */
        public void nextTrack() {
            int next = nextIndex();
            // At the end of a play-once list this does nothing, and the current song keeps
            // playing.
            if (next >= 0) {
                playAt(next);
            }
        }

        /** Next song as on completion, which repeats the song in repeat-one mode. */
        public void playNextSong() {
            onSongCompleted();
        }

        /** Moves off the current song, e.g. before it is deleted. */
        public void skipCurrent() {
            // The flag makes even repeat-one mode advance; in other modes onSongCompleted just
            // clears it.
            repeat = true;
            onSongCompleted();
        }

        public void seekTo(int msec) {
            // Seeks before a song is prepared are dropped.
            if (prepared) {
                player.seekTo(msec);
                updateWidget();
            }
        }

        public void seekToTime(Long time) {
            // The time is in milliseconds; a null argument throws on unboxing, and values beyond
            // int range keep only their low 32 bits.
            seekTo(time.intValue());
        }

        /** Loads the song saved as current, ready at its start, without playing it. */
        public void restorePlayback() {
            // The song is prepared without being started, so active stays false, and a later
            // resumePlayback only has to start the player. Unlike playAt, it adds nothing to
            // history.
            if (currentSong != null && !prepared) {
                try {
                    player().reset();
                    player.setDataSource(currentSong.getPath());
                    player.prepare();
                    prepared = true;
                    applyEffects();
                } catch (java.io.IOException | RuntimeException e) {
                    Log.w(TAG, "cannot restore " + currentSong.getPath() + ": " + e);
                }
                // Listeners are told even when loading failed; in that case prepared stays false.
                for (PlaybackListener listener : new ArrayList<>(listeners)) {
                    listener.onMetaChanged(true);
                }
                updateWidget();
            }
        }

        public void refreshPlayState() {
            applyEffects();
            notifyPlayState();
        }

        // ---- status

        public boolean isPlaying() {
            // This asks the player itself, which can differ from active.
            return prepared && player.isPlaying();
        }

        public boolean isActive() {
            return active;
        }

        public boolean isQueueEmpty() {
            return queue.isEmpty();
        }

        public TrackItem getCurrentSong() {
            return currentSong;
        }

        public String getTitle() {
            return currentSong != null ? currentSong.getTitle() : "";
        }

        public String getCurrentTitleText() {
            return currentSong != null ? currentSong.getTitle() + " - " + currentSong.getArtist() : "";
        }

        public long getDuration() {
            // The duration is in milliseconds: from the player once prepared, otherwise the
            // track's own duration, and 0 when there is no song.
            return prepared ? player.getDuration() : currentSong != null ? currentSong.getDuration() : 0L;
        }

        /** Seconds played of the current song. */
        public double getCurrentPosition() {
            return prepared ? player.getCurrentPosition() / 1000.0 : 0.0;
        }

        public double getProgressSeconds() {
            return getCurrentPosition();
        }

        public double getTotalDuration() {
            return getDuration() / 1000.0;
        }

        // ---- queue

        public List<TrackItem> getCurrentQueue() {
            // These getters return the live lists, so a caller that changes one changes the queue
            // without updating queueIds.
            return queue;
        }

        public List<TrackItem> getPlayList() {
            return queue;
        }

        public List<TrackItem> getPlaylistOrder() {
            return queue;
        }

        public List<TrackItem> getOriginalQueue() {
            return originalQueue;
        }

        public List<TrackItem> getHistoryList() {
            return history;
        }

        /**
         * The current song is kept and the list is put in play order; playback is not started.
         */
        public void setQueue(List<TrackItem> songs) {
            originalQueue.clear();
            originalQueue.addAll(songs);
            orderQueue();
            saveQueue();
            notifyQueue();
        }

        /**
         * With keepOriginal, list becomes the queue in its original order, put in play order;
         * without, list is taken as the play order as it is. position becomes the current song.
         */
        public void setPlaylist(int position, List<TrackItem> list, boolean keepOriginal) {
            if (keepOriginal) {
                originalQueue.clear();
                originalQueue.addAll(list);
                currentSong = position >= 0 && position < list.size() ? list.get(position) : null;
                orderQueue();
                saveQueue();
            } else {
                // When the caller passes the queue itself, it is not copied, since clearing it
                // first would empty the source.
                if (list != queue) {
                    queue.clear();
                    queue.addAll(list);
                }
                // The position is stored without a range check; an out-of-range position makes the
                // current song null. This path neither changes originalQueue nor saves anything.
                queueIndex = position;
                currentSong = position >= 0 && position < queue.size() ? queue.get(position) : null;
                queueIds = toTrackIds(queue);
            }
            for (PlaybackListener listener : new ArrayList<>(listeners)) {
                listener.onQueueLoaded();
            }
        }

        public long[] getQueueIds() {
            return queueIds;
        }

        public void setQueueIds(long[] ids) {
            // Only the id array changes; queue stays, and saveQueue writes originalQueue.
            queueIds = ids;
            saveQueue();
            notifyQueue();
        }

        public int getQueueIndex() {
            return queueIndex;
        }

        public void setQueuePosition(int position) {
            // Only the index moves; the current song and playback stay as they are.
            queueIndex = position;
        }

        public int getQueueSize() {
            return queue.size();
        }

        public long[] toTrackIds(List<TrackItem> list) {
            long[] ids = new long[list.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = list.get(i).getId();
            }
            return ids;
        }

        // ---- repeat and shuffle

        public int getPlayMode() {
            return playMode;
        }

        public void setPlayMode(int mode) {
            // Only the number is saved here; cycleMode and orderMode change through their own
            // setters and are derived from the saved mode only in onCreate.
            playMode = mode;
            defaults.savePlayMode(mode);
            for (PlaybackListener listener : new ArrayList<>(listeners)) {
                listener.onRepeatModeChanged();
            }
            updateWidget();
        }

        public int getCycleMode() {
            return cycleMode;
        }

        /** 1 shuffles the queue (play mode 5), 0 keeps it in order. */
        public void setCycleMode(int mode) {
            // The queue is re-ordered only when shuffle actually flips, so setting 1 while already
            // shuffled keeps the current order. Listeners get true in both directions.
            boolean reorder = (mode == 1) != (cycleMode == 1);
            cycleMode = mode;
            if (reorder) {
                orderQueue();
                for (PlaybackListener listener : new ArrayList<>(listeners)) {
                    listener.onShuffleModeChanged(true);
                }
            }
        }

        public int getOrderMode() {
            return orderMode;
        }

        /** 0 plays the queue once, 1 repeats it, 2 repeats the song (play mode 3). */
        public void setOrderMode(int mode) {
            // Held in memory only; the saved play mode is what onCreate reads on the next start.
            orderMode = mode;
        }

        /** When set, the next completion or skip moves on even in repeat-one mode. */
        public void setRepeat(boolean value) {
            repeat = value;
        }

        /** Set when the user asked for playback, before the list starts. */
        public void setLooping(boolean value) {
            looping = value;
        }

        public boolean isLooping() {
            return looping;
        }

        public void setShuffle(boolean value) {
            // Only the listeners are told; the queue order changes through setCycleMode.
            for (PlaybackListener listener : new ArrayList<>(listeners)) {
                listener.onShuffleModeChanged(value);
            }
        }

        // ---- effect groups: effect 1-8, surround 1-3, scene 1-8, channel 9/16/17/18, stereo 19/20

        public AudioEffect getAudioEffect() {
            return getEffect();
        }

        public AudioEffect getEffect() {
            return effectOf("effect", effectId);
        }

        public int getEffectId() {
            return effectId;
        }

        public void resetEffect() {
            setEffectGroup("effect", 0);
        }

        public void setPlayModeDefault(boolean restore) {
            setEffectGroup("effect", 1);
        }

        public void setSyncMode(boolean restore) {
            setEffectGroup("effect", 2);
        }

        public void setPlayModeOne(boolean restore) {
            setEffectGroup("effect", 3);
        }

        public void setPlayModeReverse(boolean restore) {
            setEffectGroup("effect", 4);
        }

        public void setPlayModeLoop(boolean restore) {
            setEffectGroup("effect", 5);
        }

        public void setPlayModeAll(boolean restore) {
            setEffectGroup("effect", 6);
        }

        public void setPlayModeShuffle(boolean restore) {
            setEffectGroup("effect", 7);
        }

        public void setPlayModeRandom(boolean restore) {
            setEffectGroup("effect", 8);
        }

        public AudioEffect getSurround() {
            return effectOf("surround", surroundId);
        }

        public int getSurroundId() {
            return surroundId;
        }

        public void resetSurround() {
            setEffectGroup("surround", 0);
        }

        public void setPlayModeBasic() {
            setEffectGroup("surround", 1);
        }

        public void setPlayModeWide() {
            setEffectGroup("surround", 2);
        }

        public void setPlayModeDeep() {
            setEffectGroup("surround", 3);
        }

        public AudioEffect getScene() {
            return effectOf("scene", sceneId);
        }

        public int getSceneId() {
            return sceneId;
        }

        public void resetScene() {
            setEffectGroup("scene", 0);
        }

        public void setPlayModeSingle() {
            setEffectGroup("scene", 1);
        }

        public void setPlayModeList() {
            setEffectGroup("scene", 2);
        }

        public void setPlayModeMix() {
            setEffectGroup("scene", 3);
        }

        public void setPlayModeLinear() {
            setEffectGroup("scene", 4);
        }

        public void setPlayModeFade() {
            setEffectGroup("scene", 5);
        }

        public void setPlayModeSequence() {
            setEffectGroup("scene", 6);
        }

        public void setPlayModeGenre() {
            setEffectGroup("scene", 7);
        }

        public void setPlayModeCycle() {
            setEffectGroup("scene", 8);
        }

        public AudioEffect getChannel() {
            return effectOf("channel", channelId);
        }

        public int getChannelId() {
            return channelId;
        }

        public void resetChannel() {
            setEffectGroup("channel", 0);
        }

        public void setPlayModePlaylist() {
            setEffectGroup("channel", 9);
        }

        public void setPlayModeSkip() {
            setEffectGroup("channel", 16);
        }

        public void setPlayModeQueue() {
            setEffectGroup("channel", 17);
        }

        public void setPlayModeNone() {
            setEffectGroup("channel", 18);
        }

        public AudioEffect getStereo() {
            return effectOf("stereo", stereoId);
        }

        public int getStereoId() {
            return stereoId;
        }

        public void resetStereo() {
            setEffectGroup("stereo", 0);
        }

        public void setPlayModeYear() {
            setEffectGroup("stereo", 19);
        }

        public void setPlayModeArtist() {
            setEffectGroup("stereo", 20);
        }

        public int getPresetId() {
            return presetId;
        }

        public void setPreset(int preset) {
            // Held in memory only and not passed to the equalizer; onCreate derives it from
            // settings again on the next start.
            presetId = preset;
        }

        public void resetPreset() {
            setPreset(PRESET_NONE);
        }

        // ---- levels

        /** Sets equalizer band index to level (thousandths of a dB). */
        public void setBandLevel(int index, float level) {
            // The level is saved, applied in millibels and passed on unchanged to the equalizer
            // listeners.
            settings.setBandLevel(index, level);
            applyBand(index, level / 10.0F);
            for (EqualizerListener listener : new ArrayList<>(equalizerListeners)) {
                listener.onBandLevelChanged(index, level);
            }
        }

        /** Sets equalizer band index to gain dB. */
        public void setEffectValue(int index, float gain) {
            // For example, 3.5 dB becomes 3500 here and 350 millibels at the device.
            setBandLevel(index, gain * 1000.0F);
        }

        public void resetEqualizer() {
            for (int band = 0; band < 10; band++) {
                setBandLevel(band, 0.0F);
            }
        }

        public void pauseEqualizer() {
            // This may create the effects first; with no player, nothing happens.
            if (effects()) {
                equalizer.setEnabled(false);
            }
        }

        public void startEqualizer() {
            if (effects()) {
                equalizer.setEnabled(true);
            }
        }

        /** Bass boost strength, 0 to 1000. */
        public void setEffectStrength(int strength) {
            effectStrength = strength;
            // The strength is saved, then applied only where the bass boost supports strength.
            settings.setBassStrength(strength);
            applyEffects();
        }

        /** Tempo change in percent: 0 keeps the song's speed. */
        public void setPlaybackTempo(float tempo) {
            settings.setTempo(tempo);
            // For example, a tempo of -50 gives speed 0.5; the tempo is saved, so onCreate
            // restores the same speed.
            setPlaybackSpeed(1.0F + tempo / 100.0F);
        }

        public void setPlaybackSpeed(float value) {
            // The speed itself is not saved; after a restart it comes from the saved tempo.
            speed = value;
            applyEffects();
        }

        public void setPlaybackRate(float rate) {
            setPlaybackSpeed(rate);
        }

        public void setSpeedMode(int mode) {
            speedMode = mode;
        }

        /** Pitch change in semitones. */
        public void setPitch(float semitones) {
            pitch = semitones;
            settings.setPitch(semitones);
            applyEffects();
        }

        public void setPlaybackPitch(float semitones) {
            setPitch(semitones);
        }

        /** Balance from -1 (left) to 1 (right). */
        public void setPanning(float value) {
            pan = value;
            // The saved value is rounded to whole percent: a pan of 0.333 saves 33.
            settings.setBalance(Math.round(value * 100));
            applyEffects();
        }

        public int getBalance() {
            // This is derived from pan in memory, not read from settings.
            return Math.round(pan * 100);
        }

        /** Virtualizer strength, 0 to 1000, from the equalizer's knob. */
        public void setVirtualizerStrength(int strength) {
            settings.setVirtualizer(strength);
            if (effects() && virtualizer.getStrengthSupported()) {
                // This applies at once, but the next applyEffects sets the surround strength
                // instead whenever a surround id is chosen.
                virtualizer.setStrength((short) strength);
            }
        }
    }
}
