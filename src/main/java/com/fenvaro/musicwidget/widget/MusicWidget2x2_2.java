/*
 * Renders the 2x2_2 music widget, which has play and next buttons and one spot shared by the
 * play-mode and favorite buttons. It has no previous button and no progress or time views. A
 * lazily created shared instance gives BaseMusicWidget its layout id. updateViews draws everything
 * from inherited playback state. updateProgress is empty, so position changes alter nothing on
 * this layout.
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

public class MusicWidget2x2_2 extends BaseMusicWidget {

    /**
     * volatile makes the instance written inside the lock visible, fully built, to threads that
     * skip the lock in getInstance.
     */
    private static volatile MusicWidget2x2_2 instance;

    public static MusicWidget2x2_2 getInstance() {
        // Double-checked creation: only the first callers take the class lock, and the inner null
        // test keeps racing callers from building a second object.
        if (instance == null) {
            synchronized (MusicWidget2x2_2.class) {
                if (instance == null) {
                    instance = new MusicWidget2x2_2();
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return WidgetLayouts.widget2x2_2;
    }

    @Override
    protected void updateViews(Context context, RemoteViews views) {
        WidgetAppManager.IWidgetApp iWidgetApp = WidgetAppManager.getInstance().getManager();
        // With no registered app, no pending intents are attached, and both buttons keep whatever
        // visibility the layout itself declares.
        if (iWidgetApp != null) {
            views.setOnClickPendingIntent(WidgetIds.widgetRoot, createActivityIntent(context, iWidgetApp.getActivityClass()));
            views.setOnClickPendingIntent(WidgetIds.btnPlay, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayAction()));
            views.setOnClickPendingIntent(WidgetIds.btnNext, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getNextAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlayMode, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayModeAction()));
            views.setOnClickPendingIntent(WidgetIds.btnFavorite, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getFavoriteAction()));
            // Exactly one of the two buttons is shown. When hideFavorite is true, play mode takes
            // the spot and favorite is GONE; otherwise favorite is VISIBLE and play mode is GONE.
            if (iWidgetApp.hideFavorite()) {
                views.setViewVisibility(WidgetIds.btnPlayMode, View.VISIBLE);
                views.setViewVisibility(WidgetIds.btnFavorite, View.GONE);
            } else {
                views.setViewVisibility(WidgetIds.btnPlayMode, View.GONE);
                views.setViewVisibility(WidgetIds.btnFavorite, View.VISIBLE);
            }
        }
        // A null or empty title swaps both text lines for default resource strings, even when an
        // artist is known.
        if (TextUtils.isEmpty(title)) {
            views.setTextViewText(WidgetIds.tvTitle, context.getString(WidgetStrings.defaultTitle));
            views.setTextViewText(WidgetIds.tvArtist, context.getString(WidgetStrings.defaultArtist));
        } else {
            views.setTextViewText(WidgetIds.tvTitle, title);
            views.setTextViewText(WidgetIds.tvArtist, artist);
        }
        // Same default cover drawable as the other widgets, but passes 200 and 0 as the two
        // numeric arguments, where the 2x2 widget passes 50 and 10.
        setCover(context, views, WidgetIds.ivCover, cover, WidgetDrawables.defaultCover, 200, 0);
        setPlayButton(views, WidgetIds.btnPlay, playing);
        // Both button states are set on every update, regardless of which one the branch above
        // made visible.
        setPlayModeButton(views, WidgetIds.btnPlayMode, playMode);
        setFavoriteButton(views, WidgetIds.btnFavorite, favorite);
    }

    /**
     * Intentionally empty, since this layout has no progress bar or time labels to refresh.
     */
    @Override
    protected void updateProgress(Context context, RemoteViews views) {
    }
}
