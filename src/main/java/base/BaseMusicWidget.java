/*
 * Base of home-screen music widgets. Subclasses supply the layout, a full redraw and a
 * progress-only redraw. Before each redraw, readState copies the current track and playback state
 * into the protected fields those methods read. The protected helpers build launch intents and set
 * the cover and button images.
 */
package base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.InputStream;

import data.FavoritesManager;
import model.TrackItem;
import playback.PlaybackController;
import resources.WidgetDrawables;
import util.NotificationHelper;

/**
 * A home-screen music widget. On the system's update and on the app's "update_widget" broadcast it
 * reads the current track and playback state from PlaybackController and redraws every placed
 * widget of its class; a broadcast with the "progress" extra redraws only the progress views.
 */
public abstract class BaseMusicWidget extends AppWidgetProvider {
    public static final String ACTION_UPDATE = "update_widget";
    public static final String EXTRA_PROGRESS = "progress";

    /**
     * Filled by readState before every redraw; null title, artist and cover and a false favorite
     * mean there is no current track.
     */
    protected String title;
    protected String artist;
    protected String cover;
    protected boolean playing;
    protected int playMode;
    protected boolean favorite;
    /** Track length and playback position, in milliseconds. */
    protected int duration;
    protected int position;

    protected abstract int getLayoutId();

    protected abstract void updateViews(Context context, RemoteViews views);

    protected abstract void updateProgress(Context context, RemoteViews views);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        readState(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        updateViews(context, views);
        // One RemoteViews is applied to every id passed in.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the system's widget broadcasts, which lead to onUpdate, before the
        // app's own action is checked.
        super.onReceive(context, intent);
        if (!ACTION_UPDATE.equals(intent.getAction())) {
            return;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getClass() is the concrete subclass, so only widgets placed from that provider are
        // redrawn.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, getClass()));
        if (ids == null || ids.length == 0) {
            return;
        }
        readState(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        // partiallyUpdateAppWidget merges these views into the current ones, so updateProgress
        // need set only its views; a full update with just those set would drop the rest.
        if (intent.getBooleanExtra(EXTRA_PROGRESS, false)) {
            updateProgress(context, views);
            manager.partiallyUpdateAppWidget(ids, views);
        } else {
            updateViews(context, views);
            manager.updateAppWidget(ids, views);
        }
    }

    private void readState(Context context) {
        TrackItem track = PlaybackController.getCurrentSong();
        title = track != null ? track.getTitle() : null;
        artist = track != null ? track.getArtist() : null;
        cover = track != null ? NotificationHelper.getArtworkUri(context, 0, track.getId(), track.getAlbumId()) : null;
        favorite = track != null && FavoritesManager.getInstance(context).isFavorite(track.getId());
        playing = PlaybackController.isPlaying();
        playMode = PlaybackController.getPlayMode();
        duration = (int) PlaybackController.getDuration();
        // The casts truncate: a position of 1.2345 becomes 1234.
        position = (int) (PlaybackController.getCurrentPosition() * 1000);
    }

    protected PendingIntent createActivityIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0, intents for different activity classes still stay apart, since
        // their components differ; FLAG_IMMUTABLE keeps the launcher from changing the intent.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Each action gets its own request code, so the buttons' intents stay apart. */
    protected PendingIntent createActionIntent(Context context, Class<?> activityClass, String action) {
        Intent intent = new Intent(context, activityClass).setAction(action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return PendingIntent.getActivity(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shows the cover scaled to size x size pixels with corners of the given radius, or the default
     * image when there is no cover or it cannot be read.
     */
    protected void setCover(Context context, RemoteViews views, int viewId, String cover, int defaultResId,
                            int size, int radius) {
        Bitmap bitmap = null;
        if (cover != null && !cover.isEmpty()) {
            // A leading slash marks a file path, anything else is parsed as a resolver uri;
            // try-with-resources closes the stream, and any exception, a bad uri included, falls
            // back to the default image.
            try (InputStream in = cover.startsWith("/") ? new java.io.FileInputStream(cover)
                    : context.getContentResolver().openInputStream(Uri.parse(cover))) {
                // decodeStream returns null for data it cannot decode, which also leads to the
                // default image.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            views.setImageViewResource(viewId, defaultResId);
            return;
        }
        // Stretched to a square whatever the cover's shape: 600 by 400 at size 200 becomes 200 by
        // 200.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        if (radius > 0) {
            // The scaled bitmap becomes a shader that paints one rounded rect on a transparent
            // ARGB_8888 bitmap, so the corners outside it stay clear.
            Bitmap rounded = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(rounded).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
            scaled = rounded;
        }
        views.setImageViewBitmap(viewId, scaled);
    }

    protected void setPlayButton(RemoteViews views, int viewId, boolean playing) {
        views.setImageViewResource(viewId, playing ? WidgetDrawables.pause : WidgetDrawables.play);
    }

    protected void setPlayModeButton(RemoteViews views, int viewId, int playMode) {
        views.setImageViewResource(viewId, WidgetDrawables.playMode(playMode));
    }

    protected void setFavoriteButton(RemoteViews views, int viewId, boolean favorite) {
        views.setImageViewResource(viewId, favorite ? WidgetDrawables.favoriteOn : WidgetDrawables.favoriteOff);
    }
}
