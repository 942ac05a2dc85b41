/*
 * Renders the 4x4 music widget with the same views as the 4x2 variant: title and artist, cover,
 * transport, play-mode and favorite buttons, time labels and progress bar. It passes its own cover
 * arguments. A lazily created shared instance gives BaseMusicWidget its layout id. updateViews
 * fills every view from inherited playback state. updateProgress rewrites only the two time labels
 * and the bar.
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

public class MusicWidget4x4 extends BaseMusicWidget {

    /**
     * volatile so the reference published inside the lock is seen with its constructor's writes by
     * threads on the unlocked path.
     */
    private static volatile MusicWidget4x4 instance;

    public static MusicWidget4x4 getInstance() {
        // Double-checked locking: after the first creation no lock is taken, and the inner test
        // under the class lock prevents duplicate construction.
        if (instance == null) {
            synchronized (MusicWidget4x4.class) {
                if (instance == null) {
                    instance = new MusicWidget4x4();
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return WidgetLayouts.widget4x4;
    }

    @Override
    protected void updateViews(Context context, RemoteViews views) {
        WidgetAppManager.IWidgetApp iWidgetApp = WidgetAppManager.getInstance().getManager();
        // When getManager returns null, all click intents and the favorite visibility change are
        // skipped; the remaining views are still drawn.
        if (iWidgetApp != null) {
            views.setOnClickPendingIntent(WidgetIds.widgetRoot, createActivityIntent(context, iWidgetApp.getActivityClass()));
            views.setOnClickPendingIntent(WidgetIds.btnPrevious, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPreviousAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlay, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayAction()));
            views.setOnClickPendingIntent(WidgetIds.btnNext, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getNextAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlayMode, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayModeAction()));
            views.setOnClickPendingIntent(WidgetIds.btnFavorite, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getFavoriteAction()));
            // Hiding is one-way here; nothing in this method sets favorite VISIBLE.
            if (iWidgetApp.hideFavorite()) {
                views.setViewVisibility(WidgetIds.btnFavorite, View.GONE);
            }
        }
        // Both text lines use resource defaults when the title is null or empty, whatever the
        // artist holds.
        if (TextUtils.isEmpty(title)) {
            views.setTextViewText(WidgetIds.tvTitle, context.getString(WidgetStrings.defaultTitle));
            views.setTextViewText(WidgetIds.tvArtist, context.getString(WidgetStrings.defaultArtist));
        } else {
            views.setTextViewText(WidgetIds.tvTitle, title);
            views.setTextViewText(WidgetIds.tvArtist, artist);
        }
        // The cover receives 130 and 10 as its numeric arguments on this layout.
        setCover(context, views, WidgetIds.ivCover, cover, WidgetDrawables.defaultCover, 130, 10);
        setPlayButton(views, WidgetIds.btnPlay, playing);
        setPlayModeButton(views, WidgetIds.btnPlayMode, playMode);
        setFavoriteButton(views, WidgetIds.btnFavorite, favorite);

        // The format for each label is chosen from that label's own value, so the current time and
        // the duration can use different patterns.
        views.setTextViewText(WidgetIds.tvCurrentTime, TimeUtils.INSTANCE.formatTime(position, TimeUtils.INSTANCE.getTimeFormat(position)));
        views.setTextViewText(WidgetIds.tvDuration, TimeUtils.INSTANCE.formatTime(duration, TimeUtils.INSTANCE.getTimeFormat(duration)));
        // Fills the bar with position out of duration, not indeterminate. For example, 30 of 120
        // is one quarter.
        views.setProgressBar(WidgetIds.progressBar, duration, position, false);
    }

    @Override
    protected void updateProgress(Context context, RemoteViews views) {
        // Mirrors the tail of updateViews so progress ticks and full redraws produce identical
        // time labels and bar.
        views.setTextViewText(WidgetIds.tvCurrentTime, TimeUtils.INSTANCE.formatTime(position, TimeUtils.INSTANCE.getTimeFormat(position)));
        views.setTextViewText(WidgetIds.tvDuration, TimeUtils.INSTANCE.formatTime(duration, TimeUtils.INSTANCE.getTimeFormat(duration)));
        views.setProgressBar(WidgetIds.progressBar, duration, position, false);
    }

}
