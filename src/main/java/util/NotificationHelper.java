package util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.TrackItem;
import playback.PlaybackController;
import repository.PlaylistRepository;

/** Artwork locations, the playback notification of MusicService, and the library menus' actions. */
public final class NotificationHelper {
    private static final String CHANNEL = "playback";
    private static final int ID = 1;

    private NotificationHelper() {
    }

    /** Artwork chosen for the song under source index, or else its album's MediaStore art. */
    public static String getArtworkUri(Context context, int index, long trackId, long albumId) {
        // A fresh EqualizerSettings reads the same "equalizer_settings" store as getInstance. The
        // key is "artwork_" + index + "_" + trackId.
        String chosen = new EqualizerSettings(context).getArtwork(ActionNames.getKey(index), trackId);
        // Falls back to the album's art uri, e.g. album 7 ends in "albumart/7". Art may be absent
        // there, so ImageLoader's placeholder covers that case.
        return chosen != null ? chosen : "content://media/external/audio/albumart/" + albumId;
    }

    /** Shows the song in the foreground notification, which opens the app when touched. */
    public static void showPlayback(Service service, TrackItem song, boolean playing) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so this can run on
            // every update. IMPORTANCE_LOW posts without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Playback",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL);
        } else {
            builder = new Notification.Builder(service);
        }
        Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE is required for pending intents on Android 12 and later.
            builder.setContentIntent(PendingIntent.getActivity(service, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtist())
                .setOngoing(playing);
        // startForeground runs on every update to post the notification under the same ID.
        service.startForeground(ID, builder.build());
        if (!playing) {
            // When paused, DETACH leaves foreground state but keeps the notification shown.
            // setOngoing(false) lets the user swipe it away.
            service.stopForeground(Service.STOP_FOREGROUND_DETACH);
        }
    }

    public static void cancel(Service service) {
        // REMOVE leaves foreground state and also takes down notification ID.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    /** Track menu actions handed to handleTrackAction. */
    public static final int ACTION_QUEUE = 10;
    public static final int ACTION_REMOVE = 11;

    /** Plays an album's songs from its first one. */
    public static void playAlbum(Activity activity, long albumId, int position, int source) {
        // Looping is turned on before the album's tracks start playing from index 0.
        PlaybackController.setLooping(true);
        PlaybackController.playList(0, PlaylistRepository.getAlbumTracks(activity, albumId));
    }

    /** Redraws a page's rows after one of its items changed. */
    public static void updateAdapter(RecyclerView.Adapter adapter, int position, long id) {
        // notifyDataSetChanged redraws every row. A null adapter is ignored.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /** Opens the add-to-playlist dialog for a song, or for an album's songs (source 3). */
    public static void addToPlaylist(Activity activity, int position, long id, int source, String title) {
        // Source 3 treats id as an album id. Any other source treats it as a track _id, so the
        // list then holds at most one track.
        List<TrackItem> tracks = source == 3 ? PlaylistRepository.getAlbumTracks(activity, id)
                : PlaylistRepository.queryTracks(activity, "_id = ?", new String[]{String.valueOf(id)}, null);
        // The cast requires activity to be a FragmentActivity.
        PlaybackController.showAddToPlaylistDialog((FragmentActivity) activity, tracks);
    }

    /** A track menu action of a page (source 0 tracks, 5 artist, 7 playlist, 8 top rated). */
    public static void handleTrackAction(Activity activity, long id, int type, int source) {
        if (type == ACTION_QUEUE) {
            // Queues the track whose _id matches. The loop runs zero times when no track matches.
            for (TrackItem track : PlaylistRepository.queryTracks(activity, "_id = ?", new String[]{String.valueOf(id)}, null)) {
                PlaybackController.addToQueue(track, true);
            }
        }
    }
}
