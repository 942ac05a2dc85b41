package config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import model.TrackItem;

/**
 * Saved playback state: the repeat/shuffle mode, the queue position and id of the last track,
 * and whether a saved queue waits to be played.
 */
public class PlaybackStatePrefs {
    private static PlaybackStatePrefs instance;
    /**
     * The application context the instance was made for. A different one makes getInstance build a
     * new instance.
     */
    private static Context owner;
    private final SharedPreferences prefs;

    private PlaybackStatePrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("playback_state", Context.MODE_PRIVATE);
    }

    public static PlaybackStatePrefs getInstance(Context context) {
        if (instance == null || owner != context.getApplicationContext()) {
            owner = context.getApplicationContext();
            instance = new PlaybackStatePrefs(context);
        }
        return instance;
    }

    public int getPlayMode() {
        // 2 is returned when no mode was saved.
        return prefs.getInt("play_mode", 2);
    }

    public void savePlayMode(int mode) {
        // apply() writes in the background. A read right after still sees the new value.
        prefs.edit().putInt("play_mode", mode).apply();
    }

    public int getPlayPosition() {
        return prefs.getInt("play_position", 0);
    }

    public void savePlayPosition(int position, long trackId) {
        // The position and the track id are saved together, so findPosition can find the track
        // even if the list order changed.
        prefs.edit().putInt("play_position", position).putLong("play_id", trackId).apply();
    }

    /** Index in list of the last played track; position when it is not found there. */
    public int findPosition(int position, List<TrackItem> list) {
        // -1 when no track id was saved.
        long id = prefs.getLong("play_id", -1);
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        // Falls back to the saved position if it is within the list, otherwise 0. For example,
        // position 5 with a 3-item list gives 0. A null list also gives 0.
        return list != null && position < list.size() ? position : 0;
    }

    public boolean hasPendingList() {
        return prefs.getBoolean("pending_list", false);
    }

    public void setPendingList(boolean pending) {
        prefs.edit().putBoolean("pending_list", pending).apply();
    }
}
