/*
 * Renders the 4x4_2 music widget, with the same views and button wiring as the 4x4 widget but
 * different cover arguments. A lazily created shared instance gives BaseMusicWidget its layout id.
 * updateViews sets click intents, text, cover, button states, time labels and progress bar from
 * inherited playback state. updateProgress repeats only the labels and bar, so frequent position
 * changes rebuild three views.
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

public class MusicWidget4x4_2 extends BaseMusicWidget {

    /**
     * volatile ensures threads reading the instance without the lock see it fully initialized.
     */
    private static volatile MusicWidget4x4_2 instance;

    public static MusicWidget4x4_2 getInstance() {
        // Outer null check avoids the lock after creation; the inner one, inside the lock, stops a
        // second construction when two threads arrive together.
        if (instance == null) {
            synchronized (MusicWidget4x4_2.class) {
                if (instance == null) {
                    instance = new MusicWidget4x4_2();
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return WidgetLayouts.widget4x4_2;
    }

    @Override
    protected void updateViews(Context context, RemoteViews views) {
        WidgetAppManager.IWidgetApp iWidgetApp = WidgetAppManager.getInstance().getManager();
        // No registered app means no pending intents and no favorite hiding; text, cover, buttons
        // and progress still render.
        if (iWidgetApp != null) {
            views.setOnClickPendingIntent(WidgetIds.widgetRoot, createActivityIntent(context, iWidgetApp.getActivityClass()));
            views.setOnClickPendingIntent(WidgetIds.btnPrevious, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPreviousAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlay, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayAction()));
            views.setOnClickPendingIntent(WidgetIds.btnNext, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getNextAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlayMode, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayModeAction()));
            views.setOnClickPendingIntent(WidgetIds.btnFavorite, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getFavoriteAction()));
            // Favorite is hidden when the app asks for it; otherwise it keeps the layout's
            // visibility.
            if (iWidgetApp.hideFavorite()) {
                views.setViewVisibility(WidgetIds.btnFavorite, View.GONE);
            }
        }
        // TextUtils.isEmpty covers both null and zero length, and either one replaces both lines
        // with default strings.
        if (TextUtils.isEmpty(title)) {
            views.setTextViewText(WidgetIds.tvTitle, context.getString(WidgetStrings.defaultTitle));
            views.setTextViewText(WidgetIds.tvArtist, context.getString(WidgetStrings.defaultArtist));
        } else {
            views.setTextViewText(WidgetIds.tvTitle, title);
            views.setTextViewText(WidgetIds.tvArtist, artist);
        }
        // Passes 400 and 0, the largest first argument among these widgets.
        setCover(context, views, WidgetIds.ivCover, cover, WidgetDrawables.defaultCover, 400, 0);
        setPlayButton(views, WidgetIds.btnPlay, playing);
        setPlayModeButton(views, WidgetIds.btnPlayMode, playMode);
        setFavoriteButton(views, WidgetIds.btnFavorite, favorite);

        // Each label's time pattern comes from getTimeFormat on the value being shown, so position
        // and duration are formatted independently.
        views.setTextViewText(WidgetIds.tvCurrentTime, TimeUtils.INSTANCE.formatTime(position, TimeUtils.INSTANCE.getTimeFormat(position)));
        views.setTextViewText(WidgetIds.tvDuration, TimeUtils.INSTANCE.formatTime(duration, TimeUtils.INSTANCE.getTimeFormat(duration)));
        // Progress uses duration as max and position as current value. Position 0 leaves the bar
        // empty, and position equal to duration fills it.
        views.setProgressBar(WidgetIds.progressBar, duration, position, false);
    }

    @Override
    protected void updateProgress(Context context, RemoteViews views) {
        // Same three steps as the end of updateViews, and they must stay identical to keep both
        // update paths consistent.
        views.setTextViewText(WidgetIds.tvCurrentTime, TimeUtils.INSTANCE.formatTime(position, TimeUtils.INSTANCE.getTimeFormat(position)));
        views.setTextViewText(WidgetIds.tvDuration, TimeUtils.INSTANCE.formatTime(duration, TimeUtils.INSTANCE.getTimeFormat(duration)));
        views.setProgressBar(WidgetIds.progressBar, duration, position, false);
    }
}
