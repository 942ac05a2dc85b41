/*
 * Lets screens drive a bound music service through one shared binder, held in the static service
 * field. A connection callback sets that field once binding succeeds, and clearService sets it
 * back to null. Nearly every call copies the field into a local; while it is null the call does
 * nothing or returns a fallback (null, 0, false or a stored setting), and otherwise it forwards to
 * the binder. Effect, surround, scene, stereo and channel options each have toggle methods, plus
 * index dispatchers that map a saved position to a toggle. Queue edits change both the current and
 * original lists from the binder, then push fresh ids and send a page-update broadcast to the
 * app's own package.
 */
package playback;

import repository.PlaylistRepository;

import config.PlaybackStatePrefs;
import config.EqualizerListener;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.fenvaro.basscutter.CutterActivity;

import fenvaro.music.player.base.BaseApplication;
import fenvaro.music.player.service.MusicService;

import callback.PlayModeCallback;
import listener.PlaybackListener;
import callback.ProgressTimerHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import data.FavoritesManager;
import data.PlaylistManager;
import data.RecordManager;

import model.TrackItem;

import util.AppUtils;
import util.EqualizerSettings;
import util.ToastUtils;

import audio.AudioEffect;
import events.SongEventListener;
import dialog.AddToPlaylistDialog;

/**
 * Declared abstract and holds only static members and static nested classes, so it is used through
 * the class name and never instantiated.
 */
public abstract class PlaybackController {
    /**
     * Null until a BoundServiceConnection or the bindAndPlay callback stores the connected binder.
     * Every forwarding method reads it, so any caller must accept a silent no-op or a fallback
     * value before the connection arrives or after clearService.
     */
    public static MusicService.MusicBinder service;
    /**
     * Maps each wrapper built in bindService to its connection. Keys are held weakly, so an entry
     * can vanish once nothing else holds the wrapper. unbindService removes the entry and unbinds
     * with the connection it held.
     */
    private static final WeakHashMap<ContextWrapper, BoundServiceConnection> bindings = new WeakHashMap<>();
    private static final long[] EMPTY_IDS = new long[0];

    /**
     * Returns the binder's history list, not the playing queue. It is null while unbound, so
     * callers must null-check before iterating.
     */
    public static List<TrackItem> getQueue() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getHistoryList();
        }
        return null;
    }

    public static void playSong(TrackItem info) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.playSong(info);
        }
    }

    // Selecting the mode that is already active only clears it; otherwise the new mode is applied.
    public static void switchPlayModeOne(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            // A fresh call resets the effect first in every branch. If id 3 is already active, the
            // tap leaves the effect cleared; otherwise the mode is applied after the reset. Both
            // arms of the getEffect check run the same calls, so only the current effect id
            // decides the outcome.
            if (isFresh) {
                if (player.getEffect() != null) {
                    if (3 == service.getEffectId()) {
                        service.resetEffect();
                    } else {
                        service.resetEffect();
                        service.setPlayModeOne(false);
                    }
                } else if (3 == service.getEffectId()) {
                    service.resetEffect();
                } else {
                    service.resetEffect();
                    service.setPlayModeOne(false);
                }
                // Only the fresh path asks the service to refresh its play state after the reset
                // and re-apply.
                refreshPlayState();
            } else {
                // The non-fresh path is the one setPlayModeStep uses to restore a saved choice. It
                // applies the mode with true and skips the reset and the refresh.
                player.setPlayModeOne(true);
            }
            // Reports whatever effect id the service holds after the change, so a tap that cleared
            // the mode reports the post-reset id rather than 3.
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onEffectChanged(service.getEffectId());
            }
        }
    }

    public static AudioEffect getAudioEffect() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getAudioEffect();
        }
        return null;
    }

    /**
     * Maps a saved channel index to a channel toggle with isFresh false: 0 is Playlist, 1 is Skip,
     * 2 is Queue and 3 is None. Indexes above 3 do nothing, and a negative index only reports
     * channel 0 to the callback.
     */
    public static void setPlayMode(int mode, PlayModeCallback onPlayModeCallback) {
        if (mode >= 0) {
            if (mode == 0) {
                switchPlayModePlaylist(false, onPlayModeCallback);
                return;
            }
            if (mode == 1) {
                switchPlayModeSkip(false, onPlayModeCallback);
                return;
            }
            if (mode == 2) {
                switchPlayModeQueue(false, onPlayModeCallback);
                return;
            }
            if (mode == 3) {
                switchPlayModeNone(false, onPlayModeCallback);
                return;
            }
        } else if (onPlayModeCallback != null) {
            onPlayModeCallback.onChannelChanged(0);
        }
    }

    /**
     * Same toggle pattern as switchPlayModeOne, keyed on effect id 6: a fresh tap on the active id
     * clears it, any other fresh tap resets and then applies.
     */
    public static void switchPlayModeAll(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getEffect() != null) {
                    if (6 == service.getEffectId()) {
                        service.resetEffect();
                    } else {
                        service.resetEffect();
                        service.setPlayModeAll(false);
                    }
                } else if (6 == service.getEffectId()) {
                    service.resetEffect();
                } else {
                    service.resetEffect();
                    service.setPlayModeAll(false);
                }
                refreshPlayState();
            } else {
                player.setPlayModeAll(true);
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onEffectChanged(service.getEffectId());
            }
        }
    }

    /**
     * Builds a new settings reader on each call and reads the persisted flag. It returns false
     * when no application context is available yet.
     */
    public static boolean isRepeatEnabled() {
        if (AppUtils.getContext() != null) {
            return new EqualizerSettings(AppUtils.getContext()).isRepeatEnabled();
        }
        return false;
    }

    public static void setRepeat(boolean repeat) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setRepeat(repeat);
        }
    }

    /**
     * Same toggle pattern as switchPlayModeOne, keyed on effect id 7.
     */
    public static void switchPlayModeShuffle(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getEffect() != null) {
                    if (7 == service.getEffectId()) {
                        service.resetEffect();
                    } else {
                        service.resetEffect();
                        service.setPlayModeShuffle(false);
                    }
                } else if (7 == service.getEffectId()) {
                    service.resetEffect();
                } else {
                    service.resetEffect();
                    service.setPlayModeShuffle(false);
                }
                refreshPlayState();
            } else {
                player.setPlayModeShuffle(true);
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onEffectChanged(service.getEffectId());
            }
        }
    }

    /**
     * Null while unbound; callers such as refreshQueueIndex skip their scan in that case.
     */
    public static long[] getQueueIds() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getQueueIds();
        }
        return null;
    }

    /**
     * The low bar is centred on half its max, and getMax()/2 is integer division. With max 200 and
     * bass level -20, progress is (int)(-20 + 100) = 80. The high bar subtracts 30870 from the
     * preamp level, so a level of 44100 gives 13230. Neither bar is clamped here.
     */
    public static void updateSeekBars(EqualizerSettings equalizerSettings, SeekBar lowSeekBar, SeekBar highSeekBar) {
        lowSeekBar.setProgress((int) (equalizerSettings.getBassLevel() + lowSeekBar.getMax() / 2));
        highSeekBar.setProgress((int) (equalizerSettings.getPreampLevel() - 30870.0F));
    }

    /**
     * Same toggle pattern as switchPlayModeOne, keyed on effect id 5.
     */
    public static void switchPlayModeLoop(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getEffect() != null) {
                    if (5 == service.getEffectId()) {
                        service.resetEffect();
                    } else {
                        service.resetEffect();
                        service.setPlayModeLoop(false);
                    }
                } else if (5 == service.getEffectId()) {
                    service.resetEffect();
                } else {
                    service.resetEffect();
                    service.setPlayModeLoop(false);
                }
                refreshPlayState();
            } else {
                player.setPlayModeLoop(true);
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onEffectChanged(service.getEffectId());
            }
        }
    }

    /**
     * Returns null while unbound, which showAddToPlaylistDialog would pass on to the dialog as-is.
     */
    public static long[] toTrackIds(List<TrackItem> list) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.toTrackIds(list);
        }
        return null;
    }

    /**
     * Persists the level and mirrors it into BaseApplication.volumeLevel. Without an application
     * context neither write happens, so the two copies stay in step.
     */
    public static void setVolumeLevel(int level) {
        if (AppUtils.getContext() != null) {
            new EqualizerSettings(AppUtils.getContext()).setVolumeLevel(level);
            BaseApplication.volumeLevel = level;
        }
    }

    /**
     * Same toggle pattern as switchPlayModeOne, keyed on effect id 1.
     */
    public static void switchPlayModeDefault(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getEffect() != null) {
                    if (1 == service.getEffectId()) {
                        service.resetEffect();
                    } else {
                        service.resetEffect();
                        service.setPlayModeDefault(false);
                    }
                } else if (1 == service.getEffectId()) {
                    service.resetEffect();
                } else {
                    service.resetEffect();
                    service.setPlayModeDefault(false);
                }
                refreshPlayState();
            } else {
                player.setPlayModeDefault(true);
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onEffectChanged(service.getEffectId());
            }
        }
    }

    /**
     * Prefers the persisted flag. Only when there is no context does it fall back to the in-memory
     * copy that markIntroShown keeps.
     */
    public static boolean isIntroShown() {
        if (AppUtils.getContext() != null) {
            return new EqualizerSettings(AppUtils.getContext()).isIntroShown();
        }
        return BaseApplication.introShown;
    }

    public static void setSpeedMode(int speedMode) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setSpeedMode(speedMode);
        }
    }

    /**
     * Same toggle pattern as switchPlayModeOne, keyed on effect id 2, using the service's
     * sync-mode setter.
     */
    public static void setSyncMode(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getEffect() != null) {
                    if (2 == service.getEffectId()) {
                        service.resetEffect();
                    } else {
                        service.resetEffect();
                        service.setSyncMode(false);
                    }
                } else if (2 == service.getEffectId()) {
                    service.resetEffect();
                } else {
                    service.resetEffect();
                    service.setSyncMode(false);
                }
                refreshPlayState();
            } else {
                player.setSyncMode(true);
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onEffectChanged(service.getEffectId());
            }
        }
    }

    public static List<TrackItem> getPlaylistOrder() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getPlaylistOrder();
        }
        return null;
    }

    public static void setQueue(List<TrackItem> queue) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setQueue(queue);
        }
    }

    /**
     * Same toggle pattern as switchPlayModeOne, keyed on effect id 8.
     */
    public static void switchPlayModeRandom(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getEffect() != null) {
                    if (8 == service.getEffectId()) {
                        service.resetEffect();
                    } else {
                        service.resetEffect();
                        service.setPlayModeRandom(false);
                    }
                } else if (8 == service.getEffectId()) {
                    service.resetEffect();
                } else {
                    service.resetEffect();
                    service.setPlayModeRandom(false);
                }
                refreshPlayState();
            } else {
                player.setPlayModeRandom(true);
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onEffectChanged(service.getEffectId());
            }
        }
    }

    /**
     * Returns 0 while unbound, which cannot be told apart from the first queue position.
     */
    public static int getQueueIndex() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getQueueIndex();
        }
        return 0;
    }

    /**
     * A false flag goes to pausePlaying, not pausePlayback. A true flag resumes.
     */
    public static void setAutoPlay(boolean isPlay) {
        if (!isPlay) {
            pausePlaying();
            return;
        }
        resumePlayback();
    }

    /**
     * Same toggle pattern as switchPlayModeOne, keyed on effect id 4.
     */
    public static void switchPlayModeReverse(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getEffect() != null) {
                    if (4 == service.getEffectId()) {
                        service.resetEffect();
                    } else {
                        service.resetEffect();
                        service.setPlayModeReverse(false);
                    }
                } else if (4 == service.getEffectId()) {
                    service.resetEffect();
                } else {
                    service.resetEffect();
                    service.setPlayModeReverse(false);
                }
                refreshPlayState();
            } else {
                player.setPlayModeReverse(true);
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onEffectChanged(service.getEffectId());
            }
        }
    }

    /**
     * Falls back to mode 4 while no binder is connected.
     */
    public static int getPlayMode() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getPlayMode();
        }
        return 4;
    }

    /**
     * Persists the switch and mirrors it into BaseApplication.equalizerEnabled, but only when an
     * application context exists.
     */
    public static void setEqualizerEnabled(boolean open) {
        if (AppUtils.getContext() != null) {
            new EqualizerSettings(AppUtils.getContext()).setEqualizerEnabled(open);
            BaseApplication.equalizerEnabled = open;
        }
    }

    public static void playFromPosition(int position, List<TrackItem> songs) {
        // Acts as a play button. With an empty queue it picks a source in a fixed order: a pending
        // saved list, then the current queue from index 0, then every track from storage.
        // isQueueEmpty returns false while unbound, so an unbound call skips this block and, with
        // no active playback, no current song and no looping, does nothing.
        if (isQueueEmpty()) {
            // A pending saved list wins over the other sources, and its flag is cleared right
            // after so the next empty-queue start falls through to them.
            if (PlaybackStatePrefs.getInstance(AppUtils.getContext()).hasPendingList()) {
                playList(position, PlaylistManager.getInstance(AppUtils.getContext()).getSongs());
                PlaybackStatePrefs.getInstance(AppUtils.getContext()).setPendingList(false);
                return;
            }
            // The current queue restarts from index 0, not from the given position.
            if (getCurrentQueue() != null && getCurrentQueue().size() != 0) {
                playList(0, getCurrentQueue());
                return;
            }
            playList(position, PlaylistRepository.getAllTracks(AppUtils.getContext()));
            return;
        }
        // With songs queued, an active player is paused, making repeated calls alternate between
        // pause and play.
        if (isActive()) {
            pausePlayback();
            return;
        }
        if (getCurrentSong() != null) {
            // A current song while looping with an audio effect present stops playback instead of
            // replaying; otherwise the given list starts at the position.
            if (isLooping() && getAudioEffect() != null) {
                stopPlayback();
                return;
            }
            playList(position, songs);
            return;
        }
        // With no current song, only looping playback reloads every stored track at the position.
        if (isLooping()) {
            getCurrentSong();
            playList(position, PlaylistRepository.getAllTracks(AppUtils.getContext()));
        }
    }

    /**
     * Formats progress and duration as minutes and zero-padded seconds. For example 125.7 seconds
     * truncates to 125, giving 2:05, and a 3605-second track shows 60:05 because minutes are not
     * wrapped into hours. startProgressTimer calls this every 100 ms.
     */
    public static void sendProgressUpdate(Handler handler) {
        if (handler != null) {
            double progress = getCurrentPosition();
            double duration = getTotalDuration();
            String currentProgress;
            String totalDuration;

            int minute = ((int) progress) / 60;
            int second = ((int) progress) % 60;
            currentProgress = minute + ":" + (second < 10 ? ("0") + second : second);

            minute = ((int) duration) / 60;
            second = ((int) duration) % 60;
            totalDuration = minute + ":"
                    + (second < 10 ? ("0") + second : second);
            getProgressSeconds();

            // Drops every pending callback and message on this handler, not only earlier progress
            // updates, so only the newest message stays queued.
            handler.removeCallbacksAndMessages(null);
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("currentProgress", currentProgress);
            bundle.putInt("progress", (int) progress);
            bundle.putString("total", totalDuration);
            // Receivers match on what 1 and read the keys currentProgress, progress (whole
            // seconds) and total.
            msg.what = 1;
            msg.setData(bundle);
            // 刷新UI
            handler.sendMessage(msg);
        }
    }

    public static void setQueueIds(long[] queueIds) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setQueueIds(queueIds);
        }
    }

    /**
     * Preset 54 is always applied directly, with no reset. Any other preset toggles: asking for
     * the preset already active clears it, and a different one resets and then sets. The callback
     * gets the resulting preset id and the caller's flag unchanged.
     */
    public static void setPreset(int preset, PlayModeCallback onPlayModeCallback, boolean flag) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (preset != 54) {
                if (preset == player.getPresetId()) {
                    service.resetPreset();
                } else {
                    service.resetPreset();
                    service.setPreset(preset);
                }
            } else {
                player.setPreset(54);
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onPresetChanged(service.getPresetId(), flag);
            }
        }
    }

    public static List<TrackItem> getPlayList() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getPlayList();
        }
        return null;
    }

    /**
     * The in-memory check makes the persistent write happen at most once per process. When no
     * context exists, nothing is written and the memory flag stays false.
     */
    public static void markIntroShown() {
        if (AppUtils.getContext() != null && !BaseApplication.introShown) {
            new EqualizerSettings(AppUtils.getContext()).setIntroShown();
            BaseApplication.introShown = true;
        }
    }

    /**
     * A null binding is ignored. Removing the entry first means a second call with the same
     * binding finds no connection and does not unbind twice, and a binding whose bind failed never
     * had an entry.
     */
    public static void unbindService(ServiceBinding binding) {
        if (binding != null) {
            ContextWrapper contextWrapper = binding.context;
            BoundServiceConnection connection = bindings.remove(contextWrapper);
            if (connection != null) {
                contextWrapper.unbindService(connection);
                bindings.isEmpty();
            }
        }
    }

    public static boolean isPlaying() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public static void setPlaybackListener(PlaybackListener listener) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setPlaybackListener(listener);
        }
    }

    public static void setBandLevel(int index, float value) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setBandLevel(index, value);
        }
    }

    public static MusicService.MusicBinder getService() {
        return service;
    }

    public static void setPlaybackRate(float speed) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setPlaybackRate(speed);
        }
    }

    public static void resumePlayback() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.resumePlayback();
        }
    }

    /**
     * The stored value is on a 0 to 10 scale and is divided by 10. A stored 7 returns 0.7; with no
     * context the in-memory BaseApplication.volume is divided the same way.
     */
    public static float getVolume(float defaultVolume) {
        return (AppUtils.getContext() != null ? new EqualizerSettings(AppUtils.getContext())
                .getVolume(defaultVolume) : BaseApplication.volume) / 10.0F;
    }

    public static void setEffectValue(int index, float value) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setEffectValue(index, value);
        }
    }

    public static void refreshPlayState() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.refreshPlayState();
        }
    }

    /**
     * Returns the service's PRESET_NONE constant while unbound.
     */
    public static int getPresetId() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getPresetId();
        }
        return MusicService.PRESET_NONE;
    }

    /**
     * Maps a saved effect index to a toggle with isFresh false. 0 is Default, 1 Sync, 2 One, 3
     * Reverse, 4 Loop, 5 All, 6 Shuffle and 7 Random. The index is not the effect id: index 2
     * selects id 3. Indexes above 7 do nothing, and a negative index reports effect 0.
     */
    public static void setPlayModeStep(int playModeStep, PlayModeCallback onPlayModeCallback) {
        if (playModeStep >= 0) {
            switch (playModeStep) {
                case 0:
                    switchPlayModeDefault(false, onPlayModeCallback);
                    return;
                case 1:
                    setSyncMode(false, onPlayModeCallback);
                    return;
                case 2:
                    switchPlayModeOne(false, onPlayModeCallback);
                    return;
                case 3:
                    switchPlayModeReverse(false, onPlayModeCallback);
                    return;
                case 4:
                    switchPlayModeLoop(false, onPlayModeCallback);
                    return;
                case 5:
                    switchPlayModeAll(false, onPlayModeCallback);
                    return;
                case 6:
                    switchPlayModeShuffle(false, onPlayModeCallback);
                    return;
                case 7:
                    switchPlayModeRandom(false, onPlayModeCallback);
                    return;
                default:
                    break;
            }
        } else if (onPlayModeCallback != null) {
            onPlayModeCallback.onEffectChanged(0);
        }
    }

    public static void updateSongInfo(Context context, TrackItem songInfo) {
        // Edits title, artist and album in place on the first item with a matching id in each of
        // the two queue lists, then persists the new tags through the playlist, favorites and
        // record stores. A null song changes nothing.
        if (songInfo != null) {
            List<TrackItem> queue = getCurrentQueue();
            List<TrackItem> originalQueue = getOriginalQueue();
            for (int i = 0; queue != null && i < queue.size(); i++) {
                if (queue.get(i).getId() == songInfo.getId()) {
                    queue.get(i).setTitle(songInfo.getTitle());
                    queue.get(i).setArtist(songInfo.getArtist());
                    queue.get(i).setAlbum(songInfo.getAlbum());
                    break;
                }
            }
            for (int i = 0; originalQueue != null && i < originalQueue.size(); i++) {
                if (originalQueue.get(i).getId() == songInfo.getId()) {
                    originalQueue.get(i).setTitle(songInfo.getTitle());
                    originalQueue.get(i).setArtist(songInfo.getArtist());
                    originalQueue.get(i).setAlbum(songInfo.getAlbum());
                    break;
                }
            }
            PlaylistManager playlistManager = PlaylistManager.getInstance(context);
            FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
            playlistManager.updateSong(songInfo);
            favoritesManager.updateSong(songInfo);
            RecordManager.getInstance(context).updateSong(songInfo);
        }
    }

    public static void stopService() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.stopService();
        }
    }

    public static void setPitch(float pitch) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setPitch(pitch);
        }
    }

    public static boolean isLooping() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.isLooping();
        }
        return false;
    }

    /**
     * Only the binder's current mode picks the drawable, and modes 4 and 5 share one drawable, as
     * do 3 and 6. Any other mode, a null view or an unbound service leaves the view as it is.
     */
    public static void updateModeIcon(ImageView modeIcon) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            int playMode = player.getPlayMode();
            if (playMode == 2) {
                if (modeIcon != null) {
                    modeIcon.setImageDrawable(AppUtils.getDrawable(2131232165));
                }
            } else if (playMode == 4) {
                if (modeIcon != null) {
                    modeIcon.setImageDrawable(AppUtils.getDrawable(2131232167));
                }
            } else if (playMode == 1) {
                if (modeIcon != null) {
                    modeIcon.setImageDrawable(AppUtils.getDrawable(2131232166));
                }
            } else if (playMode == 5) {
                if (modeIcon != null) {
                    modeIcon.setImageDrawable(AppUtils.getDrawable(2131232167));
                }
            } else if (playMode == 3) {
                if (modeIcon != null) {
                    modeIcon.setImageDrawable(AppUtils.getDrawable(2131232168));
                }
            } else if (playMode == 6 && modeIcon != null) {
                modeIcon.setImageDrawable(AppUtils.getDrawable(2131232168));
            }
        }
    }

    public static boolean isActive() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.isActive();
        }
        return false;
    }

    /**
     * Maps a mode to a cycle and order pair: 2 gives (0,1), 5 gives (1,1), 3 gives (0,2) and 1
     * gives (0,0). Stage 1 skips drawing the button and stage 2 skips setPlayMode. Any other mode
     * leaves cycle and order alone but is still saved.
     */
    public static void applyPlayModeIcon(int mode, ImageView button, int stage) {
        if (service != null) {
            if (mode == 2) {
                if (stage != 1 && button != null) {
                    button.setImageDrawable(AppUtils.getDrawable(2131231170));
                }
                service.setCycleMode(0);
                service.setOrderMode(1);
            } else if (mode == 5) {
                if (stage != 1 && button != null) {
                    button.setImageDrawable(AppUtils.getDrawable(2131231173));
                }
                service.setCycleMode(1);
                service.setOrderMode(1);
            } else if (mode == 3) {
                if (stage != 1 && button != null) {
                    button.setImageDrawable(AppUtils.getDrawable(2131231172));
                }
                service.setCycleMode(0);
                service.setOrderMode(2);
            } else if (mode == 1) {
                if (stage != 1 && button != null) {
                    button.setImageDrawable(AppUtils.getDrawable(2131231169));
                }
                service.setCycleMode(0);
                service.setOrderMode(0);
            }
            if (stage != 2) {
                service.setPlayMode(mode);
            }
            // The mode is saved to preferences on every bound call, whatever the stage or mode
            // value.
            PlaybackStatePrefs.getInstance(AppUtils.getContext()).savePlayMode(mode);
        }
    }

    /**
     * True only when bound and the cycle mode is 1.
     */
    public static boolean isCycleEnabled() {
        MusicService.MusicBinder player = service;
        return player != null && player.getCycleMode() == 1;
    }

    /**
     * Advances one step through a fixed cycle and shows a centred toast for the new state. Cycle
     * and order (0,0) go to mode 2, (0,1) to mode 3, (0,2) to mode 5, and (1,1) back to mode 1,
     * which is (0,0). Both values are read before any change, so exactly one branch runs per call.
     * Pairs outside the cycle, such as (1,0), change nothing. Any exception is printed and
     * swallowed.
     */
    public static void applyModeState(MusicService.MusicBinder player, ImageView imageView) {
        if (player != null) {
            try {
                int cycleMode = player.getCycleMode();
                int orderMode = player.getOrderMode();
                if (0 == cycleMode && 0 == orderMode) {
                    if (imageView != null) {
                        imageView.setImageDrawable(AppUtils.getDrawable(2131231170));
                    }
                    player.setCycleMode(0);
                    player.setOrderMode(1);
                    player.setPlayMode(2);
                    ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131886854));
                    return;
                }
                if (0 == cycleMode && 1 == orderMode) {
                    if (imageView != null) {
                        imageView.setImageDrawable(AppUtils.getDrawable(2131231172));
                    }
                    player.setCycleMode(0);
                    player.setOrderMode(2);
                    player.setPlayMode(3);
                    ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131887608));
                    return;
                }
                if (1 == cycleMode && 1 == orderMode) {
                    if (imageView != null) {
                        imageView.setImageDrawable(AppUtils.getDrawable(2131231169));
                    }
                    player.setCycleMode(0);
                    player.setOrderMode(0);
                    player.setPlayMode(1);
                    ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131887313));
                    return;
                }
                if (0 == cycleMode && 2 == orderMode) {
                    if (imageView != null) {
                        imageView.setImageDrawable(AppUtils.getDrawable(2131231173));
                    }
                    player.setCycleMode(1);
                    player.setOrderMode(1);
                    player.setPlayMode(5);
                    ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131886080));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the running-service list and compares class names exactly, so className must be the
     * fully qualified name. A null className throws.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void refreshQueueIndex() {
        // Rebuilds the binder's id array from the current queue, then sets the queue position to
        // the index of the current song's id. With ids [11, 42, 7] and current id 42, the position
        // becomes 1. If the id is absent or the array is null, the position stays unchanged.
        setQueueIds(toTrackIds(getCurrentQueue()));
        long[] ids = getQueueIds();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (getCurrentSong().getId() == ids[i]) {
                    updateQueuePosition(i);
                    return;
                }
            }
        }
    }

    /**
     * Returns false while unbound, which sends playFromPosition down its non-empty path.
     */
    public static boolean isQueueEmpty() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.isQueueEmpty();
        }
        return false;
    }

    /**
     * The pitch is applied before resuming, so playback restarts at the new pitch. A false flag
     * leaves the play state as it was.
     */
    public static void setPlaybackPitch(float pitch, boolean resume) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setPlaybackPitch(pitch);
            if (resume) {
                resumePlayback();
            }
        }
    }

    /**
     * The new song goes right after the current index in the current queue, and right after the
     * current song in the original queue. With queue index 2 it lands at 3. If indexOf finds no
     * current song it returns -1, so the song goes to position 0. The binder's ids are then
     * rebuilt from the current queue.
     */
    public static void addNextSong(TrackItem info) {
        if (service != null) {
            List<TrackItem> list = getCurrentQueue();
            List<TrackItem> originalQueue = getOriginalQueue();
            if (list != null && list.size() > 0) {
                list.add(getQueueIndex() + 1, info);
                originalQueue.add(originalQueue.indexOf(getCurrentSong()) + 1, info);
            } else {
                list.add(0, info);
                originalQueue.add(0, info);
            }
            setQueueIds(service.toTrackIds(list));
            // Tells in-app pages that the queue changed. The intent is limited to this app's own
            // package.
            AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.update_page")
                    .setPackage(AppUtils.getContext().getPackageName()));
        }
    }

    public static void setPlaybackTempo(float tempo, boolean resume) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setPlaybackTempo(tempo);
            if (resume) {
                resumePlayback();
            }
        }
    }

    public static void playNextSong() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.playNextSong();
        }
    }

    public static void setShuffle(boolean isShuffle) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setShuffle(isShuffle);
        }
    }

    /**
     * A null list is ignored, as is an unbound service.
     */
    public static void playList(int index, List<TrackItem> songs) {
        MusicService.MusicBinder player = service;
        if (player != null && songs != null) {
            player.playList(index, songs);
        }
    }

    /**
     * Persists the raw 0 to 10 value but keeps it in memory divided by 10. Passing 7 stores 7 and
     * sets BaseApplication.globalVolume to 0.7.
     */
    public static void setGlobalVolume(float volume) {
        if (AppUtils.getContext() != null) {
            new EqualizerSettings(AppUtils.getContext()).setGlobalVolume(volume);
            BaseApplication.globalVolume = volume / 10.0F;
        }
    }

    public static void pausePlayback() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.pausePlayback();
        }
    }

    public static void setPanning(float pan) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setPanning(pan);
        }
    }

    public static void stopPlayback() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.stopPlayback();
        }
    }

    public static void setEqualizer(EqualizerListener equalizer) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setEqualizer(equalizer);
        }
    }

    /**
     * Pauses only if playback is active, then opens the cutter with the song's title and file
     * path. songInfo must not be null.
     */
    public static void openCutter(Context context, TrackItem songInfo) {
        if (isActive()) {
            pausePlayback();
        }
        CutterActivity.Companion.start(context, songInfo.getTitle(), songInfo.getPath());
    }

    public static void skipCurrent() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.skipCurrent();
        }
    }

    public static void setEffectStrength(int strength) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setEffectStrength(strength);
        }
    }

    /**
     * Appends straight to the list the binder returns. Nothing happens while unbound, and no ids
     * are rebuilt and no broadcast is sent.
     */
    public static void addToPlayList(TrackItem info) {
        List<TrackItem> list = getPlayList();
        if (list != null) {
            list.add(info);
        }
    }

    public static void nextTrack() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.nextTrack();
        }
    }

    public static void setPlaybackSpeed(float speed) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setPlaybackSpeed(speed);
        }
    }

    public static void showAddToPlaylistDialog(FragmentActivity activity, List<TrackItem> songInfoList) {
        // Needs an activity and at least one song, otherwise it shows a toast instead. The dialog
        // receives ids converted through the binder, which are null while unbound.
        if (activity != null && songInfoList != null && songInfoList.size() > 0) {
            AddToPlaylistDialog.newInstance(toTrackIds(songInfoList)).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
            return;
        }
        ToastUtils.show(AppUtils.getContext(), AppUtils.getString(2131887405));
    }

    /**
     * appContext is cast to Activity inside bindService, so it must be an activity despite its
     * name; any other context throws, and the exception is caught and printed here. A failed bind
     * also calls nothing back.
     */
    public static void bindAndPlay(Context appContext, List<TrackItem> list, PlaybackListener listener) {
        try {
            bindService(appContext, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // BoundServiceConnection has already stored this binder before delegating
                    // here, and storing it again keeps this callback correct if it is ever passed
                    // elsewhere.
                    MusicService.MusicBinder player = (MusicService.MusicBinder) binder;
                    PlaybackController.service = player;
                    if (player != null) {
                        if (listener != null) {
                            player.setPlaybackListener(listener);
                        }
                        if (list != null) {
                            // Loads the list at the saved position and, with hasPlayed true,
                            // remaps that position into the play order and restores playback.
                            PlaybackController.loadPlaylist(PlaybackStatePrefs.getInstance(appContext), list, true);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setSongEventListener(SongEventListener listener) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setSongEventListener(listener);
        }
    }

    public static void addToQueue(TrackItem songInfo, boolean showToast) {
        // Appends at the end of both queue lists, rebuilds ids from the current queue and sends
        // the page-update broadcast. The toast is optional. A null song or an unbound service
        // changes nothing.
        if (service != null && songInfo != null) {
            List<TrackItem> list = getCurrentQueue();
            List<TrackItem> originalQueue = getOriginalQueue();
            list.add(list.size(), songInfo);
            originalQueue.add(originalQueue.size(), songInfo);
            setQueueIds(service.toTrackIds(list));
            AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.update_page")
                    .setPackage(AppUtils.getContext().getPackageName()));
            if (showToast) {
                ToastUtils.show(AppUtils.getContext(), 2131887271);
            }
        }
    }

    /**
     * Only drops the shared reference, which turns every forwarding call into a no-op. It does not
     * unbind, so use unbindService for that.
     */
    public static void clearService() {
        service = null;
    }

    public static void startEqualizer() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.startEqualizer();
        }
    }

    /**
     * Appends each song to the end of both queue lists in order, then rebuilds ids once. The toast
     * puts the count before a singular or plural message: 3 songs shows "3" followed by the plural
     * text. Returns false with a different toast when unbound or when the list is null or empty.
     */
    public static boolean appendSongs(List<TrackItem> list) {
        MusicService.MusicBinder player = service;
        if (player != null && list != null && list.size() > 0) {
            List<TrackItem> queue = getCurrentQueue();
            List<TrackItem> originalQueue = getOriginalQueue();
            for (int i = 0; i < list.size(); i++) {
                TrackItem info = list.get(i);
                queue.add(queue.size(), info);
                originalQueue.add(originalQueue.size(), info);
            }
            setQueueIds(service.toTrackIds(queue));
            AppUtils.getContext().sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.update_page")
                    .setPackage(AppUtils.getContext().getPackageName()));
            ToastUtils.show(AppUtils.getContext(), list.size() + "" + AppUtils.getString(list.size() == 1 ? 2131887271 : 2131887270));
            return true;
        }
        ToastUtils.show(AppUtils.getContext(), AppUtils.getString(2131887405));
        return false;
    }

    public static void removeSongAndSync(long id) {
        // Removal must come first so that refreshQueueIndex rebuilds ids and the position from the
        // list without the song.
        removeSongById(id);
        refreshQueueIndex();
    }

    public static void seekToTime(Long time) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.seekToTime(time);
        }
    }

    /**
     * context must be an Activity. If it is embedded in a parent, the parent is used so the
     * binding follows the hosting activity.
     */
    public static final ServiceBinding bindService(Context context, ServiceConnection callback) {
        Activity activity = (Activity) context;
        Activity parent = activity.getParent();
        Activity realActivity = parent != null ? parent : activity;
        ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        // The service is started before binding, and the bind passes flags 0, which has no
        // auto-create. The bind therefore relies on this start, and the started service keeps
        // running after unbind until it is stopped.
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        BoundServiceConnection connection = new BoundServiceConnection(callback, contextWrapper.getApplicationContext());
        // Only a successful bind is recorded and returned as a token. On failure the caller gets
        // null and no map entry exists.
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), connection, 0)) {
            bindings.put(contextWrapper, connection);
            return new ServiceBinding(contextWrapper);
        }
        return null;
    }

    /**
     * Removes only the first item with the id from each list. The loops run independently, so a
     * song present in just one list is still removed from it. Nothing happens if either list is
     * null.
     */
    private static void removeSongById(long id) {
        List<TrackItem> currentQueue = getCurrentQueue();
        List<TrackItem> originalQueue = getOriginalQueue();
        if (currentQueue != null && originalQueue != null) {
            for (int i = 0; i < currentQueue.size(); i++) {
                if (currentQueue.get(i).getId() == id) {
                    Log.e("onItemSwiped", "顺序移除:" + currentQueue.get(i).getTitle());
                    currentQueue.remove(i);
                    break;
                }
            }
            for (int i = 0; i < originalQueue.size(); i++) {
                if (originalQueue.get(i).getId() == id) {
                    Log.e("onItemSwiped", "随机移除:" + originalQueue.get(i).getTitle());
                    originalQueue.remove(i);
                    return;
                }
            }
        }
    }

    public static void startProgressTimer(Timer timer, TimerTask timerTask, Handler handler, ProgressTimerHost host) {
        // No timer starts without a current song. The previous task is cancelled only when both
        // the timer and the task were passed in.
        if (getCurrentSong() == null) {
            return;
        }
        if (timer != null && timerTask != null) {
            timerTask.cancel();
        }
        // The given timer is reused. Only its task is replaced, so the same thread keeps firing.
        Timer newTimer = timer == null ? new Timer() : timer;
        TimerTask newTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (PlaybackController.service != null) {
                    PlaybackController.sendProgressUpdate(handler);
                }
            }
        };
        // The host must store the new timer and task, because later calls pass them back here or
        // to cancelProgressTimer.
        host.setProgressTimer(newTimer, newTimerTask);
        // Fires at once and then every 100 ms on the timer's thread. The handler carries each
        // update to its own looper.
        newTimer.schedule(newTimerTask, 0L, 100L);
    }

    public static void releaseAudio() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.releaseAudio();
        }
    }

    public static void removePlaybackListener(PlaybackListener listener) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.removePlaybackListener(listener);
        }
    }

    public static void pauseEqualizer() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.pauseEqualizer();
        }
    }

    /**
     * Always passes true as the third argument, the same as the first step of loadPlaylist.
     */
    public static void setPlaylist(int position, List<TrackItem> list) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setPlaylist(position, list, true);
        }
    }

    public static void removeEffect(EqualizerListener equalizer) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.removeEffect(equalizer);
        }
    }

    public static void resetEqualizer() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.resetEqualizer();
        }
    }

    public static void loadPlaylist(PlaybackStatePrefs playlistManager,
                                    List<TrackItem> currentPlayList, boolean hasPlayed) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            // Step one loads the list at the saved position with true. When hasPlayed is set, the
            // saved position is then found in the play order, the order is loaded with false, and
            // playback is restored, in that order.
            player.setPlaylist(playlistManager.getPlayPosition(), currentPlayList, true);
            if (hasPlayed) {
                service.setPlaylist(playlistManager.findPosition(playlistManager.getPlayPosition(), getPlaylistOrder()),
                        getPlaylistOrder(), false);
                service.restorePlayback();
            }
        }
    }

    public static void resetSurround() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.resetSurround();
        }
    }

    /**
     * Cancels only the task and never the timer, so startProgressTimer can schedule onto the same
     * timer later.
     */
    public static void cancelProgressTimer(Timer timer, TimerTask timerTask) {
        if (timer != null && timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * Releases resources before the session.
     */
    public static void releaseAll() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.releaseResources();
            service.releaseSession();
        }
    }

    public static void resetScene() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.resetScene();
        }
    }

    /**
     * Same toggle pattern as the effect methods, applied to surround with id 2. The surround
     * setters take no argument, and the callback gets the surround id.
     */
    public static void switchPlayModeWide(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getSurround() != null) {
                    if (2 == service.getSurroundId()) {
                        service.resetSurround();
                    } else {
                        service.resetSurround();
                        service.setPlayModeWide();
                    }
                } else if (2 == service.getSurroundId()) {
                    service.resetSurround();
                } else {
                    service.resetSurround();
                    service.setPlayModeWide();
                }
                refreshPlayState();
            } else {
                player.setPlayModeWide();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSurroundChanged(service.getSurroundId());
            }
        }
    }

    /**
     * Empties the list returned by getPlayList. The current and original queues are separate
     * getters and are not cleared here.
     */
    public static void clearQueue() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            List<TrackItem> currentQueue = player.getPlayList();
            if (currentQueue != null) {
                currentQueue.clear();
            }
        }
    }

    public static void resetStereo() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.resetStereo();
        }
    }

    public static void switchPlayModeDeep(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getSurround() != null) {
                    if (3 == service.getSurroundId()) {
                        service.resetSurround();
                    } else {
                        service.resetSurround();
                        service.setPlayModeDeep();
                    }
                } else if (3 == service.getSurroundId()) {
                    service.resetSurround();
                } else {
                    service.resetSurround();
                    service.setPlayModeDeep();
                }
                refreshPlayState();
            } else {
                player.setPlayModeDeep();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSurroundChanged(service.getSurroundId());
            }
        }
    }

    /**
     * Removes the id from the playlist, favorites and record stores, then tells the recent page.
     * If the queue is empty it sends the clean-list broadcast and stops. An unbound service gives
     * a null queue, so the method goes on and the queue steps do nothing.
     */
    public static void deleteSong(Context appContext, long id) {
        PlaylistManager playlistManager = PlaylistManager.getInstance(appContext);
        FavoritesManager favoritesManager = FavoritesManager.getInstance(appContext);
        RecordManager recordManager = RecordManager.getInstance(appContext);
        if (playlistManager != null) {
            playlistManager.removeSong(id);
        }
        if (favoritesManager != null) {
            favoritesManager.removeSong(id);
        }
        if (recordManager != null) {
            recordManager.removeSong(id);
        }
        appContext.sendBroadcast(new Intent("android.intent.action.ui.recent.fragment.action")
                .setPackage(AppUtils.getContext().getPackageName()));
        if (playlistManager != null) {
            playlistManager.removeSong(id);
        }
        if (favoritesManager != null) {
            favoritesManager.removeSong(id);
        }
        if (getCurrentQueue() != null && getCurrentQueue().size() == 0) {
            appContext.sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.clean_list")
                    .setPackage(AppUtils.getContext().getPackageName()));
            return;
        }
        // Repeat is switched on when the deleted song is playing, or when the play mode is 3 or 6,
        // before any skip happens.
        if ((getCurrentSong() != null && getCurrentSong().getId() == id) || getPlayMode() == 3 || getPlayMode() == 6) {
            setRepeat(true);
        }
        // The skip runs while the song is still in the queue. removeSongAndSync then drops it and
        // recomputes the position.
        if (getCurrentSong() != null && getCurrentSong().getId() == id) {
            skipCurrent();
        }
        removeSongAndSync(id);
        // The closing state broadcast is sent only on the non-empty path.
        appContext.sendBroadcast(new Intent("android.intent.action.ui.state.action")
                .setPackage(AppUtils.getContext().getPackageName()));
    }

    public static void resetChannel() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.resetChannel();
        }
    }

    /**
     * Same toggle pattern as the effect methods, applied to surround with id 1.
     */
    public static void switchPlayModeBasic(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getSurround() != null) {
                    if (1 == service.getSurroundId()) {
                        service.resetSurround();
                    } else {
                        service.resetSurround();
                        service.setPlayModeBasic();
                    }
                } else if (1 == service.getSurroundId()) {
                    service.resetSurround();
                } else {
                    service.resetSurround();
                    service.setPlayModeBasic();
                }
                refreshPlayState();
            } else {
                player.setPlayModeBasic();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSurroundChanged(service.getSurroundId());
            }
        }
    }

    /**
     * Runs deleteSong's steps for each song, but an empty queue only sends the clean-list
     * broadcast and moves on to the next song. The three closing broadcasts go out once after the
     * loop. Any non-null list returns true, even an empty one.
     */
    public static boolean deleteSongs(Activity activity, List<TrackItem> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PlaylistManager playlistManager = PlaylistManager.getInstance(activity);
                FavoritesManager favoritesManager = FavoritesManager.getInstance(activity);
                RecordManager recordManager = RecordManager.getInstance(activity);
                if (playlistManager != null) {
                    playlistManager.removeSong(list.get(i).getId());
                }
                if (favoritesManager != null) {
                    favoritesManager.removeSong(list.get(i).getId());
                }
                if (recordManager != null) {
                    recordManager.removeSong(list.get(i).getId());
                }
                if (getCurrentQueue() != null && getCurrentQueue().size() == 0) {
                    activity.sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.clean_list")
                            .setPackage(AppUtils.getContext().getPackageName()));
                } else {
                    if ((getCurrentSong() != null && getCurrentSong().getId() == list.get(i).getId())
                            || getPlayMode() == 3 || getPlayMode() == 6) {
                        setRepeat(true);
                    }
                    if (getCurrentSong() != null && getCurrentSong().getId() == list.get(i).getId()) {
                        skipCurrent();
                    }
                    removeSongAndSync(list.get(i).getId());
                }
            }
            activity.sendBroadcast(new Intent("android.intent.action.ui.state.action")
                    .setPackage(AppUtils.getContext().getPackageName()));
            activity.sendBroadcast(new Intent("android.intent.action.ui.recent.fragment.action")
                    .setPackage(AppUtils.getContext().getPackageName()));
            activity.sendBroadcast(new Intent("fenvaro.music.equalizer.visualizer.playlist_detail_remove_notify")
                    .setPackage(AppUtils.getContext().getPackageName()));
            return true;
        }
        return false;
    }

    public static void pausePlaying() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.pausePlaying();
        }
    }

    /**
     * Same toggle pattern as the effect methods, applied to scene with id 8. The callback gets the
     * scene id.
     */
    public static void switchPlayModeCycle(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getScene() != null) {
                    if (8 == service.getSceneId()) {
                        service.resetScene();
                    } else {
                        service.resetScene();
                        service.setPlayModeCycle();
                    }
                } else if (8 == service.getSceneId()) {
                    service.resetScene();
                } else {
                    service.resetScene();
                    service.setPlayModeCycle();
                }
                refreshPlayState();
            } else {
                player.setPlayModeCycle();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSceneChanged(service.getSceneId());
            }
        }
    }

    /**
     * Returns 0.0 while unbound.
     */
    public static double getProgressSeconds() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getProgressSeconds();
        }
        return 0.0;
    }

    public static void resetEffect() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.resetEffect();
        }
    }

    /**
     * Same toggle pattern on the scene, keyed on scene id 6.
     */
    public static void switchPlayModeSequence(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getScene() != null) {
                    if (6 == service.getSceneId()) {
                        service.resetScene();
                    } else {
                        service.resetScene();
                        service.setPlayModeSequence();
                    }
                } else if (6 == service.getSceneId()) {
                    service.resetScene();
                } else {
                    service.resetScene();
                    service.setPlayModeSequence();
                }
                refreshPlayState();
            } else {
                player.setPlayModeSequence();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSceneChanged(service.getSceneId());
            }
        }
    }

    public static long getDuration() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getDuration();
        }
        return 0L;
    }

    public static void resumeAudio() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.resumeAudio();
        }
    }

    /**
     * Same toggle pattern on the scene, keyed on scene id 4.
     */
    public static void switchPlayModeLinear(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getScene() != null) {
                    if (4 == service.getSceneId()) {
                        service.resetScene();
                    } else {
                        service.resetScene();
                        service.setPlayModeLinear();
                    }
                } else if (4 == service.getSceneId()) {
                    service.resetScene();
                } else {
                    service.resetScene();
                    service.setPlayModeLinear();
                }
                refreshPlayState();
            } else {
                player.setPlayModeLinear();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSceneChanged(service.getSceneId());
            }
        }
    }

    /**
     * Returns an empty string while unbound, and also when the binder throws, since the exception
     * is swallowed.
     */
    public static String getTitle() {
        String title = "";
        try {
            MusicService.MusicBinder player = service;
            if (player != null) {
                title = player.getTitle();
            }
        } catch (Exception e) {
        }
        return title;
    }

    public static void stopMedia() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.stopMedia();
        }
    }

    /**
     * Same toggle pattern on the scene, keyed on scene id 2.
     */
    public static void switchPlayModeList(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getScene() != null) {
                    if (2 == service.getSceneId()) {
                        service.resetScene();
                    } else {
                        service.resetScene();
                        service.setPlayModeList();
                    }
                } else if (2 == service.getSceneId()) {
                    service.resetScene();
                } else {
                    service.resetScene();
                    service.setPlayModeList();
                }
                refreshPlayState();
            } else {
                player.setPlayModeList();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSceneChanged(service.getSceneId());
            }
        }
    }

    public static int getQueueSize() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getQueueSize();
        }
        return 0;
    }

    public static void seekTo(int msec) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.seekTo(msec);
        }
    }

    /**
     * Same toggle pattern on the scene, keyed on scene id 1.
     */
    public static void switchPlayModeSingle(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getScene() != null) {
                    if (1 == service.getSceneId()) {
                        service.resetScene();
                    } else {
                        service.resetScene();
                        service.setPlayModeSingle();
                    }
                } else if (1 == service.getSceneId()) {
                    service.resetScene();
                } else {
                    service.resetScene();
                    service.setPlayModeSingle();
                }
                refreshPlayState();
            } else {
                player.setPlayModeSingle();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSceneChanged(service.getSceneId());
            }
        }
    }

    public static double getCurrentPosition() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0.0;
    }

    public static void stopAll() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.stopAll();
        }
    }

    /**
     * Same toggle pattern on the scene, keyed on scene id 3.
     */
    public static void switchPlayModeMix(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getScene() != null) {
                    if (3 == service.getSceneId()) {
                        service.resetScene();
                    } else {
                        service.resetScene();
                        service.setPlayModeMix();
                    }
                } else if (3 == service.getSceneId()) {
                    service.resetScene();
                } else {
                    service.resetScene();
                    service.setPlayModeMix();
                }
                refreshPlayState();
            } else {
                player.setPlayModeMix();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSceneChanged(service.getSceneId());
            }
        }
    }

    public static List<TrackItem> getCurrentQueue() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getCurrentQueue();
        }
        return null;
    }

    /**
     * Maps a saved surround index to a toggle: 0 is Basic (id 1), 1 is Wide (id 2) and 2 is Deep
     * (id 3). Larger indexes do nothing, and a negative index reports surround 0.
     */
    public static void setPlayModeTwo(int playMode, PlayModeCallback onPlayModeCallback) {
        if (playMode >= 0) {
            if (playMode == 0) {
                switchPlayModeBasic(false, onPlayModeCallback);
                return;
            }
            if (playMode == 1) {
                switchPlayModeWide(false, onPlayModeCallback);
                return;
            }
            if (playMode == 2) {
                switchPlayModeDeep(false, onPlayModeCallback);
                return;
            }
        } else if (onPlayModeCallback != null) {
            onPlayModeCallback.onSurroundChanged(0);
        }
    }

    /**
     * Same toggle pattern on the scene, keyed on scene id 5.
     */
    public static void switchPlayModeFade(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getScene() != null) {
                    if (5 == service.getSceneId()) {
                        service.resetScene();
                    } else {
                        service.resetScene();
                        service.setPlayModeFade();
                    }
                } else if (5 == service.getSceneId()) {
                    service.resetScene();
                } else {
                    service.resetScene();
                    service.setPlayModeFade();
                }
                refreshPlayState();
            } else {
                player.setPlayModeFade();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSceneChanged(service.getSceneId());
            }
        }
    }

    public static List<TrackItem> getOriginalQueue() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getOriginalQueue();
        }
        return null;
    }

    /**
     * Same mode-to-pair mapping and stage rules as applyPlayModeIcon, drawn with the second set of
     * icons.
     */
    public static void applyPlayMode(int mode, ImageView imageView, int stage) {
        if (service != null) {
            if (mode == 2) {
                if (stage != 1 && imageView != null) {
                    imageView.setImageDrawable(AppUtils.getDrawable(2131231095));
                }
                service.setCycleMode(0);
                service.setOrderMode(1);
            } else if (mode == 5) {
                if (stage != 1 && imageView != null) {
                    imageView.setImageDrawable(AppUtils.getDrawable(2131231098));
                }
                service.setCycleMode(1);
                service.setOrderMode(1);
            } else if (mode == 3) {
                if (stage != 1 && imageView != null) {
                    imageView.setImageDrawable(AppUtils.getDrawable(2131231096));
                }
                service.setCycleMode(0);
                service.setOrderMode(2);
            } else if (mode == 1) {
                if (stage != 1 && imageView != null) {
                    imageView.setImageDrawable(AppUtils.getDrawable(2131231097));
                }
                service.setCycleMode(0);
                service.setOrderMode(0);
            }
            if (stage != 2) {
                service.setPlayMode(mode);
            }
            PlaybackStatePrefs.getInstance(AppUtils.getContext()).savePlayMode(mode);
        }
    }

    /**
     * Same toggle pattern on the scene, keyed on scene id 7.
     */
    public static void switchPlayModeGenre(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getScene() != null) {
                    if (7 == service.getSceneId()) {
                        service.resetScene();
                    } else {
                        service.resetScene();
                        service.setPlayModeGenre();
                    }
                } else if (7 == service.getSceneId()) {
                    service.resetScene();
                } else {
                    service.resetScene();
                    service.setPlayModeGenre();
                }
                refreshPlayState();
            } else {
                player.setPlayModeGenre();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onSceneChanged(service.getSceneId());
            }
        }
    }

    public static double getTotalDuration() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getTotalDuration();
        }
        return 0.0;
    }

    /**
     * Steps the same cycle as applyModeState with the first icon set, then returns whether or not
     * a branch matched.
     */
    public static void updatePlayModeIcon(ImageView imageView) {
        try {
            MusicService.MusicBinder player = service;
            if (player != null) {
                int cycleMode = player.getCycleMode();
                int orderMode = service.getOrderMode();
                if (0 == cycleMode && 0 == orderMode) {
                    if (imageView != null) {
                        imageView.setImageDrawable(AppUtils.getDrawable(2131231170));
                    }
                    service.setCycleMode(0);
                    service.setOrderMode(1);
                    service.setPlayMode(2);
                    ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131886854));
                } else if (0 == cycleMode && 1 == orderMode) {
                    if (imageView != null) {
                        imageView.setImageDrawable(AppUtils.getDrawable(2131231172));
                    }
                    service.setCycleMode(0);
                    service.setOrderMode(2);
                    service.setPlayMode(3);
                    ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131887608));
                } else if (1 == cycleMode && 1 == orderMode) {
                    if (imageView != null) {
                        imageView.setImageDrawable(AppUtils.getDrawable(2131231169));
                    }
                    service.setCycleMode(0);
                    service.setOrderMode(0);
                    service.setPlayMode(1);
                    ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131887313));
                } else if (0 == cycleMode && 2 == orderMode) {
                    if (imageView != null) {
                        imageView.setImageDrawable(AppUtils.getDrawable(2131231173));
                    }
                    service.setCycleMode(1);
                    service.setOrderMode(1);
                    service.setPlayMode(5);
                    ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131886080));
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after the first attempt threw, or while unbound, in which case it does
        // nothing. It repeats the cycle with the second icon set and calls imageView without a
        // null check.
        MusicService.MusicBinder player = service;
        if (player != null) {
            int cycleMode = player.getCycleMode();
            int orderMode = service.getOrderMode();
            if (0 == cycleMode && 0 == orderMode) {
                imageView.setImageDrawable(AppUtils.getDrawable(2131231095));
                service.setCycleMode(0);
                service.setOrderMode(1);
                service.setPlayMode(2);
                ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131886854));
            } else if (0 == cycleMode && 1 == orderMode) {
                imageView.setImageDrawable(AppUtils.getDrawable(2131231096));
                service.setCycleMode(0);
                service.setOrderMode(2);
                service.setPlayMode(3);
                ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131887608));
            } else if (1 == cycleMode && 1 == orderMode) {
                imageView.setImageDrawable(AppUtils.getDrawable(2131231097));
                service.setCycleMode(0);
                service.setOrderMode(0);
                service.setPlayMode(1);
                ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131887313));
            } else if (0 == cycleMode && 2 == orderMode) {
                imageView.setImageDrawable(AppUtils.getDrawable(2131231098));
                service.setCycleMode(1);
                service.setOrderMode(1);
                service.setPlayMode(5);
                ToastUtils.showCentered(AppUtils.getContext(), AppUtils.getString(2131886080));
            }
        }
    }

    /**
     * Same toggle pattern as the effect methods, applied to stereo with id 20. The callback gets
     * the stereo id.
     */
    public static void switchPlayModeArtist(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getStereo() != null) {
                    if (20 == service.getStereoId()) {
                        service.resetStereo();
                    } else {
                        service.resetStereo();
                        service.setPlayModeArtist();
                    }
                } else if (20 == service.getStereoId()) {
                    service.resetStereo();
                } else {
                    service.resetStereo();
                    service.setPlayModeArtist();
                }
                refreshPlayState();
            } else {
                player.setPlayModeArtist();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onStereoChanged(service.getStereoId());
            }
        }
    }

    public static TrackItem getCurrentSong() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getCurrentSong();
        }
        return null;
    }

    public static void setLooping(boolean isLoop) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setLooping(isLoop);
        }
    }

    /**
     * Same toggle pattern on stereo, keyed on stereo id 19.
     */
    public static void switchPlayModeYear(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getStereo() != null) {
                    if (19 == service.getStereoId()) {
                        service.resetStereo();
                    } else {
                        service.resetStereo();
                        service.setPlayModeYear();
                    }
                } else if (19 == service.getStereoId()) {
                    service.resetStereo();
                } else {
                    service.resetStereo();
                    service.setPlayModeYear();
                }
                refreshPlayState();
            } else {
                player.setPlayModeYear();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onStereoChanged(service.getStereoId());
            }
        }
    }

    /**
     * Returns an empty string while unbound.
     */
    public static String getCurrentTitleText() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getCurrentTitleText();
        }
        return "";
    }

    /**
     * Maps a saved scene index to a toggle: 0 Single, 1 List, 2 Mix, 3 Linear, 4 Fade, 5 Sequence,
     * 6 Genre and 7 Cycle. Each index is one below its scene id. Indexes above 7 do nothing, and a
     * negative index reports scene 0.
     */
    public static void setPlayModeType(int playMode, PlayModeCallback onPlayModeCallback) {
        if (playMode >= 0) {
            switch (playMode) {
                case 0:
                    switchPlayModeSingle(false, onPlayModeCallback);
                    return;
                case 1:
                    switchPlayModeList(false, onPlayModeCallback);
                    return;
                case 2:
                    switchPlayModeMix(false, onPlayModeCallback);
                    return;
                case 3:
                    switchPlayModeLinear(false, onPlayModeCallback);
                    return;
                case 4:
                    switchPlayModeFade(false, onPlayModeCallback);
                    return;
                case 5:
                    switchPlayModeSequence(false, onPlayModeCallback);
                    return;
                case 6:
                    switchPlayModeGenre(false, onPlayModeCallback);
                    return;
                case 7:
                    switchPlayModeCycle(false, onPlayModeCallback);
                    return;
                default:
                    break;
            }
        } else if (onPlayModeCallback != null) {
            onPlayModeCallback.onSceneChanged(0);
        }
    }

    /**
     * Same toggle pattern as the effect methods, applied to the channel with id 9. The callback
     * gets the channel id.
     */
    public static void switchPlayModePlaylist(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getChannel() != null) {
                    if (9 == service.getChannelId()) {
                        service.resetChannel();
                    } else {
                        service.resetChannel();
                        service.setPlayModePlaylist();
                    }
                } else if (9 == service.getChannelId()) {
                    service.resetChannel();
                } else {
                    service.resetChannel();
                    service.setPlayModePlaylist();
                }
                refreshPlayState();
            } else {
                player.setPlayModePlaylist();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onChannelChanged(service.getChannelId());
            }
        }
    }

    /**
     * Prefers the persisted flag and falls back to BaseApplication.effectEnabled only without a
     * context.
     */
    public static boolean isEffectEnabled() {
        if (AppUtils.getContext() != null) {
            return new EqualizerSettings(AppUtils.getContext()).isEffectEnabled();
        }
        return BaseApplication.effectEnabled;
    }

    /**
     * Maps a saved stereo index to a toggle: 0 is Year (id 19) and 1 is Artist (id 20). Other
     * indexes do nothing, and a negative index reports stereo 0.
     */
    public static void setPlayModeFour(int mode, PlayModeCallback onPlayModeCallback) {
        if (mode >= 0) {
            if (mode == 0) {
                switchPlayModeYear(false, onPlayModeCallback);
                return;
            }
            if (mode == 1) {
                switchPlayModeArtist(false, onPlayModeCallback);
                return;
            }
        } else if (onPlayModeCallback != null) {
            onPlayModeCallback.onStereoChanged(0);
        }
    }

    /**
     * Same toggle pattern on the channel, keyed on channel id 17.
     */
    public static void switchPlayModeQueue(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getChannel() != null) {
                    if (17 == service.getChannelId()) {
                        service.resetChannel();
                    } else {
                        service.resetChannel();
                        service.setPlayModeQueue();
                    }
                } else if (17 == service.getChannelId()) {
                    service.resetChannel();
                } else {
                    service.resetChannel();
                    service.setPlayModeQueue();
                }
                refreshPlayState();
            } else {
                player.setPlayModeQueue();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onChannelChanged(service.getChannelId());
            }
        }
    }

    /**
     * Without a context it returns BaseApplication.volumeLevel for every band.
     */
    public static int getEqualizerBand(int band) {
        if (AppUtils.getContext() != null) {
            return new EqualizerSettings(AppUtils.getContext()).getEqualizerBand(band);
        }
        return BaseApplication.volumeLevel;
    }

    /**
     * Used only by refreshQueueIndex. It behaves the same as the public setQueuePosition.
     */
    private static void updateQueuePosition(int position) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setQueuePosition(position);
        }
    }

    /**
     * Same toggle pattern on the channel, keyed on channel id 18.
     */
    public static void switchPlayModeNone(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getChannel() != null) {
                    if (18 == service.getChannelId()) {
                        service.resetChannel();
                    } else {
                        service.resetChannel();
                        service.setPlayModeNone();
                    }
                } else if (18 == service.getChannelId()) {
                    service.resetChannel();
                } else {
                    service.resetChannel();
                    service.setPlayModeNone();
                }
                refreshPlayState();
            } else {
                player.setPlayModeNone();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onChannelChanged(service.getChannelId());
            }
        }
    }

    /**
     * Unlike most getters, this reads the binder first and falls back to the in-memory
     * BaseApplication.balance.
     */
    public static int getBalance() {
        MusicService.MusicBinder player = service;
        if (player != null) {
            return player.getBalance();
        }
        return BaseApplication.balance;
    }

    public static void setQueuePosition(int position) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            player.setQueuePosition(position);
        }
    }

    /**
     * Same toggle pattern on the channel, keyed on channel id 16.
     */
    public static void switchPlayModeSkip(boolean isFresh, PlayModeCallback onPlayModeCallback) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (isFresh) {
                if (player.getChannel() != null) {
                    if (16 == service.getChannelId()) {
                        service.resetChannel();
                    } else {
                        service.resetChannel();
                        service.setPlayModeSkip();
                    }
                } else if (16 == service.getChannelId()) {
                    service.resetChannel();
                } else {
                    service.resetChannel();
                    service.setPlayModeSkip();
                }
                refreshPlayState();
            } else {
                player.setPlayModeSkip();
            }
            if (onPlayModeCallback != null) {
                onPlayModeCallback.onChannelChanged(service.getChannelId());
            }
        }
    }

    /**
     * Wraps the caller's callback so the shared binder is always stored first, whichever callback
     * is supplied.
     */
    public static final class BoundServiceConnection implements ServiceConnection {
        private final ServiceConnection connection;
        private final Context context;

        public BoundServiceConnection(ServiceConnection connection, Context context) {
            this.connection = connection;
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Stored before delegating, so the wrapped callback and anything it calls already see
            // a bound service.
            PlaybackController.service = (MusicService.MusicBinder) service;
            if (connection != null) {
                connection.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (connection != null) {
                connection.onServiceDisconnected(className);
            }
        }
    }

    /**
     * Token handed back by a successful bindService. unbindService uses its wrapper to find and
     * remove the matching connection.
     */
    public static final class ServiceBinding {
        public ContextWrapper context;

        public ServiceBinding(ContextWrapper context) {
            this.context = context;
        }
    }

    // The library's select mode and its selected songs, shared by LibraryActivity and the pages.
    private static boolean selectMode;
    /**
     * One shared mutable list, returned as-is, so callers add and remove on it directly.
     * clearSelected empties it but does not turn off select mode.
     */
    private static final List<TrackItem> selectedTracks = new ArrayList<>();

    public static boolean isSelectMode() {
        return selectMode;
    }

    public static void setSelectMode(boolean mode) {
        selectMode = mode;
    }

    public static List<TrackItem> getSelectedTracks() {
        return selectedTracks;
    }

    public static void clearSelected() {
        selectedTracks.clear();
    }

    // ---- The equalizer pages' levels, over the service's effect state.

    /** Bass boost from a knob or an effect: 0 (off) to 1 (full). */
    public static void setBassBoostAndResume(float strength, boolean resume) {
        // Clamps to 0..1 and scales to 0..1000: 0.25 gives 250, 1.4 gives 1000, and a negative
        // value gives 0. The refresh runs after the strength is applied.
        setEffectStrength(Math.round(Math.max(0F, Math.min(1F, strength)) * 1000));
        if (resume) {
            refreshPlayState();
        }
    }

    /** Virtualizer from a knob's gain in dB: -96 or less is off, 0 is full. */
    public static void setVirtualizerAndResume(float gainDb, boolean resume) {
        MusicService.MusicBinder player = service;
        if (player != null) {
            if (resume) {
                refreshPlayState();
            }
            // Turns decibels into a linear ratio and scales it to 0..1000: -6 dB gives about
            // 0.501, so 501, and 0 dB or more gives 1000. Here the refresh runs before the
            // strength is set, unlike the bass boost.
            player.setVirtualizerStrength(gainDb <= -96 ? 0 : Math.round(1000 * Math.min(1F, (float) Math.pow(10, gainDb / 20))));
        }
    }

    /** Bass knob, -1 to 1: the positive half is the bass boost's strength. */
    public static void setBass(float value) {
        // Negative values clamp to 0, so the lower half of the knob turns the boost off: -0.5
        // gives 0 and 0.5 gives 500. No refresh follows.
        setEffectStrength(Math.round(Math.max(0F, Math.min(1F, value)) * 1000));
    }

    /** Bass gain slider: the three lowest equalizer bands move by level / 5 dB. */
    public static void setBassLevel(float level) {
        // Bands 0, 1 and 2 all get the same value. A level of 10 sets each to 2.0, and -15 sets
        // each to -3.0.
        for (int band = 0; band < 3; band++) {
            setEffectValue(band, level / 5F);
        }
    }

    /** Preamp slider, as a rate of 44100 from 30870 (0.7): scales the output volume. */
    public static void setPreampLevel(float level) {
        // Clamps the ratio at 1 and scales it to 0..10 for setGlobalVolume. 30870 gives 0.7, so 7
        // is stored and 0.7 is kept in memory, while 50000 clamps to 10. Nothing is stored without
        // a context, but the refresh still runs.
        setGlobalVolume(Math.min(1F, level / 44100F) * 10F);
        refreshPlayState();
    }

    /** Sets the music stream's system volume. */
    public static void setVolume(int volume) {
        AudioManager audioManager = (AudioManager) AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 changes the music stream without showing the system volume panel. The value is
        // not clamped here.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
