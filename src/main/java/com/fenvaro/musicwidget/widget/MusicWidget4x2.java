/*
 * Renders the 4x2 music widget: title and artist lines, cover, previous, play and next buttons,
 * play-mode and favorite buttons, and a progress bar between current-time and duration labels. A
 * lazily created shared instance gives BaseMusicWidget its layout id. updateViews draws all of
 * this from inherited playback state. updateProgress repeats only its final three steps, so the
 * labels and bar come out the same whichever path ran last.
 */
package com.fenvaro.musicwidget.widget;

import resources.WidgetDrawables;
import resources.WidgetIds;
import resources.WidgetLayouts;
import resources.WidgetStrings;

import base.BaseMusicWidget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.fenvaro.musicwidget.activity.WidgetOnePixelActivity;
import com.fenvaro.musicwidget.utils.WidgetAppManager;
import com.fenvaro.video.videoplayercore.utils.TimeUtils;

public class MusicWidget4x2 extends BaseMusicWidget {

    /**
     * volatile is required for the double-checked getInstance, so other threads see the
     * constructed object rather than a partly initialized one.
     */
    private static volatile MusicWidget4x2 instance;

    public static MusicWidget4x2 getInstance() {
        // Lock-free fast path once created; the synchronized re-check keeps two first-time callers
        // from each making an instance.
        if (instance == null) {
            synchronized (MusicWidget4x2.class) {
                if (instance == null) {
                    instance = new MusicWidget4x2();
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return WidgetLayouts.widget4x2;
    }

    @Override
    protected void updateViews(Context context, RemoteViews views) {
        WidgetAppManager.IWidgetApp iWidgetApp = WidgetAppManager.getInstance().getManager();
        // Skipped when no app manager is registered, which leaves the widget drawn but without
        // click intents.
        if (iWidgetApp != null) {
            views.setOnClickPendingIntent(WidgetIds.widgetRoot, createActivityIntent(context, iWidgetApp.getActivityClass()));
            views.setOnClickPendingIntent(WidgetIds.btnPrevious, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPreviousAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlay, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayAction()));
            views.setOnClickPendingIntent(WidgetIds.btnNext, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getNextAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlayMode, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayModeAction()));
            views.setOnClickPendingIntent(WidgetIds.btnFavorite, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getFavoriteAction()));
            // Only hides favorite. With hideFavorite false, the visibility comes from the layout.
            if (iWidgetApp.hideFavorite()) {
                views.setViewVisibility(WidgetIds.btnFavorite, View.GONE);
            }
        }
        // A null or empty title falls back to default title and artist strings, discarding the
        // artist field.
        if (TextUtils.isEmpty(title)) {
            views.setTextViewText(WidgetIds.tvTitle, context.getString(WidgetStrings.defaultTitle));
            views.setTextViewText(WidgetIds.tvArtist, context.getString(WidgetStrings.defaultArtist));
        } else {
            views.setTextViewText(WidgetIds.tvTitle, title);
            views.setTextViewText(WidgetIds.tvArtist, artist);
        }
        // The cover call passes 100 and 10 here, which differ from the smaller widgets' values.
        setCover(context, views, WidgetIds.ivCover, cover, WidgetDrawables.defaultCover, 100, 10);
        setPlayButton(views, WidgetIds.btnPlay, playing);
        setPlayModeButton(views, WidgetIds.btnPlayMode, playMode);
        setFavoriteButton(views, WidgetIds.btnFavorite, favorite);

        // TimeUtils picks the pattern from the same value it formats. Position and duration are
        // therefore formatted independently and may use different patterns.
        views.setTextViewText(WidgetIds.tvCurrentTime, TimeUtils.INSTANCE.formatTime(position, TimeUtils.INSTANCE.getTimeFormat(position)));
        views.setTextViewText(WidgetIds.tvDuration, TimeUtils.INSTANCE.formatTime(duration, TimeUtils.INSTANCE.getTimeFormat(duration)));
        // Bar max is duration and progress is position. Position 90 of duration 180 shows half
        // full.
        views.setProgressBar(WidgetIds.progressBar, duration, position, false);
    }

    @Override
    protected void updateProgress(Context context, RemoteViews views) {
        // Must stay in step with the end of updateViews: the same labels and bar, recomputed from
        // position and duration only.
        views.setTextViewText(WidgetIds.tvCurrentTime, TimeUtils.INSTANCE.formatTime(position, TimeUtils.INSTANCE.getTimeFormat(position)));
        views.setTextViewText(WidgetIds.tvDuration, TimeUtils.INSTANCE.formatTime(duration, TimeUtils.INSTANCE.getTimeFormat(duration)));
        views.setProgressBar(WidgetIds.progressBar, duration, position, false);
    }
}
