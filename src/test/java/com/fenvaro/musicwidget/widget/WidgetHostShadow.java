package com.fenvaro.musicwidget.widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test host: applies a partial widget update onto the placed widget's views, as a home screen does
 * (Robolectric's widget manager leaves partial updates out). Registered in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        // Partial views hold only changed actions; the full update applies them onto each placed
        // view, so the rest of the widget stays.
        updateAppWidget(appWidgetIds, views);
    }
}
