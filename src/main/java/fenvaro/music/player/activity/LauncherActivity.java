/*
 * Binds the music service through PlaybackController and waits. When the connection arrives it
 * opens the library screen and finishes. Its own destruction then unbinds through the saved
 * binding.
 */
package fenvaro.music.player.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import playback.PlaybackController;

/** The start: binds MusicService through PlaybackController, then opens the library. */
public class LauncherActivity extends AppCompatActivity {
    /**
     * Kept so that onDestroy can hand the same binding back to unbindService.
     */
    private PlaybackController.ServiceBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PlaybackController.bindService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The library opens only after the service connects; until then this screen stays
                // up.
                startActivity(new Intent(LauncherActivity.this, LibraryActivity.class));
                finish();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Because finish follows the connection, this unbinding runs soon after the library has
        // started.
        PlaybackController.unbindService(binding);
        super.onDestroy();
    }
}
