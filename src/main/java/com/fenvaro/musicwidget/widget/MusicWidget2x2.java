/*
 * Renders the 2x2 music widget from playback state inherited from BaseMusicWidget: title, artist,
 * cover, playing, duration and position. A lazily created shared instance gives the base its
 * layout id. updateViews wires the click targets and draws the title and artist lines, cover, play
 * button and progress bar. updateProgress redraws only the bar, so position ticks touch one view.
 */
package com.fenvaro.musicwidget.widget;

import resources.WidgetDrawables;
import resources.WidgetIds;
import resources.WidgetLayouts;
import resources.WidgetStrings;

import base.BaseMusicWidget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.fenvaro.musicwidget.activity.WidgetOnePixelActivity;
import com.fenvaro.musicwidget.utils.WidgetAppManager;

public class MusicWidget2x2 extends BaseMusicWidget {

    /**
     * Declared volatile so that a thread reading a non-null value through the double-checked
     * getInstance also sees a fully constructed object.
     */
    private static volatile MusicWidget2x2 instance;

    public static MusicWidget2x2 getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // class lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (MusicWidget2x2.class) {
                if (instance == null) {
                    instance = new MusicWidget2x2();
                }
            }
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return WidgetLayouts.widget2x2;
    }

    @Override
    protected void updateViews(Context context, RemoteViews views) {
        // Click wiring needs the registered app. When getManager returns null, no pending intents
        // are set, but text, cover, play state and progress are still drawn.
        WidgetAppManager.IWidgetApp iWidgetApp = WidgetAppManager.getInstance().getManager();
        if (iWidgetApp != null) {
            views.setOnClickPendingIntent(WidgetIds.widgetRoot, createActivityIntent(context, iWidgetApp.getActivityClass()));
            views.setOnClickPendingIntent(WidgetIds.btnPrevious, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPreviousAction()));
            views.setOnClickPendingIntent(WidgetIds.btnPlay, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getPlayAction()));
            views.setOnClickPendingIntent(WidgetIds.btnNext, createActionIntent(context, WidgetOnePixelActivity.class, iWidgetApp.getNextAction()));
        }
        // TextUtils.isEmpty is true for null or a zero-length title. In that case both lines get
        // their default string resources, and any artist value is ignored.
        if (TextUtils.isEmpty(title)) {
            views.setTextViewText(WidgetIds.tvTitle, context.getString(WidgetStrings.defaultTitle));
            views.setTextViewText(WidgetIds.tvArtist, context.getString(WidgetStrings.defaultArtist));
        } else {
            views.setTextViewText(WidgetIds.tvTitle, title);
            views.setTextViewText(WidgetIds.tvArtist, artist);
        }
        setCover(context, views, WidgetIds.ivCover, cover, WidgetDrawables.defaultCover, 50, 10);
        setPlayButton(views, WidgetIds.btnPlay, playing);
        // Uses duration as the bar's max and position as its progress, with indeterminate off. For
        // example, duration 200 and position 50 fill a quarter of the bar.
        views.setProgressBar(WidgetIds.progressBar, duration, position, false);
    }

    @Override
    protected void updateProgress(Context context, RemoteViews views) {
        views.setProgressBar(WidgetIds.progressBar, duration, position, false);
    }
}
