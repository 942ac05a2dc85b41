/*
 * Listens for the platform's volume-change broadcast and reports each one as the current music
 * stream volume. A caller registers with a context, sets a listener, and unregisters with a
 * context when done. getVolume and getMaxVolume read the music stream directly.
 */
package listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.core.content.ContextCompat;

/** Watches the music stream's volume and reports each change. */
public class VolumeWatcher extends BroadcastReceiver {
    public static final String VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";

    public interface OnVolumeChangeListener {
        void onVolumeChanged(int volume);
    }

    private final AudioManager audioManager;
    private OnVolumeChangeListener listener;

    public VolumeWatcher(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void register(Context context) {
        ContextCompat.registerReceiver(context, this, new IntentFilter(VOLUME_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are not read. Each broadcast re-reads the music stream, so an event
        // for another stream reports the unchanged music level. With no listener set, broadcasts
        // are ignored.
        if (listener != null) {
            listener.onVolumeChanged(getVolume());
        }
    }
}
