/*
 * Hosts AddToPlaylistFragment for one playlist. start passes the playlist's id and name as intent
 * extras, and onCreate hands them to the fragment.
 */
package fenvaro.music.player.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import music.playlist.picker.AddToPlaylistFragment;

/** Picks songs to add to one playlist; the screen is AddToPlaylistFragment. */
public class SelectTrackAddToPlaylistActivity extends AppCompatActivity {
    public static void start(Context context, long playlistId, String playlistName) {
        context.startActivity(new Intent(context, SelectTrackAddToPlaylistActivity.class)
                .putExtra("playlistId", playlistId).putExtra("playlistName", playlistName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on the first creation to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, AddToPlaylistFragment.newInstance(
                    getIntent().getLongExtra("playlistId", -1), getIntent().getStringExtra("playlistName"))).commit();
        }
    }
}
