/*
 * Renders the one-row 4x1 music widget. It shows a single text line built from artist and title, a
 * cover, and previous, play, next, play-mode and favorite buttons. A lazily created shared
 * instance gives BaseMusicWidget its layout id. updateViews draws from inherited playback state.
 * updateProgress is empty because the layout shows no position.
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

public class MusicWidget4x1 extends BaseMusicWidget {

    /**
     * volatile pairs with the double-checked locking below so that an unsynchronized reader never
     * sees a partly built instance.
     */
    private static volatile MusicWidget4x1 instance;

    public static MusicWidget4x1 getInstance() {
        // The first null check avoids locking on every call; the second, under the lock, ensures
        // only one racing thread constructs.
        if (instance == null) {
            synchronized (MusicWidget4x1.class) {
                if (instance == null) {
                    instance = new MusicWidget4x1();
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return WidgetLayouts.widget4x1;
    }

    @Override
    protected void updateViews(Context context, RemoteViews views) {
        WidgetAppManager.IWidgetApp iWidgetApp = WidgetAppManager.getInstance().getManager();
        // The click intents and the favorite visibility are applied only when an app manager is
        // registered.
        if (iWidgetApp != null) {
            views.setOnClickPendingIntent(WidgetIds.widgetRoot, createActivityIntent(context, iWidgetApp.getActivityClass()));
            views.setOnClickPendingIntent(WidgetIds.btnPrevious, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPreviousAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlay, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayAction()));
            views.setOnClickPendingIntent(WidgetIds.btnNext, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getNextAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlayMode, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayModeAction()));
            views.setOnClickPendingIntent(WidgetIds.btnFavorite, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getFavoriteAction()));
            // This only ever hides favorite. When hideFavorite is false, the button's visibility
            // is whatever the layout declares.
            if (iWidgetApp.hideFavorite()) {
                views.setViewVisibility(WidgetIds.btnFavorite, View.GONE);
            }
        }
        // Traced choices for the single line: a null or empty title shows the default title
        // string; title "Song" with an empty artist shows "Song"; title "Song" with artist "Band"
        // shows "Band - Song".
        if (TextUtils.isEmpty(title)) {
            views.setTextViewText(WidgetIds.tvTitle, context.getString(WidgetStrings.defaultTitle));
        } else if (TextUtils.isEmpty(artist)) {
            views.setTextViewText(WidgetIds.tvTitle, title);
        } else {
            views.setTextViewText(WidgetIds.tvTitle, artist + " - " + title);
        }
        // Passes 55 and 10 as the cover's numeric arguments, alongside the shared default
        // drawable.
        setCover(context, views, WidgetIds.ivCover, cover, WidgetDrawables.defaultCover, 55, 10);
        setPlayButton(views, WidgetIds.btnPlay, playing);
        setPlayModeButton(views, WidgetIds.btnPlayMode, playMode);
        setFavoriteButton(views, WidgetIds.btnFavorite, favorite);
    }

    /**
     * Empty because this layout has no progress or time views.
     */
    @Override
    protected void updateProgress(Context context, RemoteViews views) {
    }
}
