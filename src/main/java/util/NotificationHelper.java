package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import model.TrackItem;

/** Artwork locations and the playback notification of MusicService. */
public final class NotificationHelper {
    private static final String CHANNEL = "playback";
    private static final int ID = 1;

    private NotificationHelper() {
    }

    /** Artwork chosen for the song under source index, or else its album's MediaStore art. */
    public static String getArtworkUri(Context context, int index, long trackId, long albumId) {
        String chosen = new EqualizerSettings(context).getArtwork(ActionNames.getKey(index), trackId);
        return chosen != null ? chosen : "content://media/external/audio/albumart/" + albumId;
    }

    /** Shows the song in the foreground notification, which opens the app when touched. */
    public static void showPlayback(Service service, TrackItem song, boolean playing) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Playback",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL);
        } else {
            builder = new Notification.Builder(service);
        }
        Intent launch = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(service, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtist())
                .setOngoing(playing);
        service.startForeground(ID, builder.build());
        if (!playing) {
            service.stopForeground(Service.STOP_FOREGROUND_DETACH);
        }
    }

    public static void cancel(Service service) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
