/*
 * Robolectric tests of the music home-screen widgets check what their views show and that their
 * buttons reach the music service. place creates a widget through Robolectric's widget manager and
 * returns its view, onto which later updates are applied. WidgetHostShadow's
 * partiallyUpdateAppWidget applies partial updates as full ones, so a view fetched once shows each
 * new state. play builds MusicService, puts its binder into the static PlaybackController.service
 * and starts two 200 s tracks, and tearDown clears that field. press clicks a button, checks that
 * it starts WidgetOnePixelActivity, creates that activity from the Intent and idles so the action
 * arrives and the widgets redraw.
 */
package com.fenvaro.musicwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.musicwidget.activity.WidgetOnePixelActivity;

import fenvaro.music.player.activity.LauncherActivity;
import fenvaro.music.player.service.MusicService;

import java.time.Duration;
import java.util.Arrays;

import model.TrackItem;
import playback.PlaybackController;
import resources.WidgetDrawables;
import resources.WidgetIds;
import resources.WidgetLayouts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicWidgetTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private ServiceController<MusicService> service;

    @After
    public void tearDown() {
        // PlaybackController.service is static and outlives the test instance, so it is reset
        // after each test.
        PlaybackController.service = null;
    }

    private View place(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget returns the new widget's id, and getViewFor gives back the view built from
        // that layout.
        return widgets.getViewFor(widgets.createWidget(provider, layout));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int image(View widget, int id) {
        // getCreatedFromResId gives the drawable's resource id, which is compared with the
        // WidgetDrawables ids.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Binds the music service as the launcher does and plays two songs of 200 s from the first. */
    private void play() {
        service = Robolectric.buildService(MusicService.class).create();
        PlaybackController.service = (MusicService.MusicBinder) service.get().onBind(new Intent());
        TrackItem one = new TrackItem(1, "First", "Band", "Album", 5, "/music/one.mp3", 200000, 2020);
        TrackItem two = new TrackItem(2, "Second", "Other", "Album", 5, "/music/two.mp3", 200000, 2020);
        for (TrackItem track : Arrays.asList(one, two)) {
            // ShadowMediaPlayer needs media info for each path before it can prepare it; each
            // track here is 200000 ms long.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        PlaybackController.playList(0, Arrays.asList(one, two));
        // Idles so updates posted by the service reach the widgets before the checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsDefaultsThenTheCurrentSongAndPlayState() {
        // Widgets placed before anything plays show the default title, artist, cover and play
        // icon.
        View small = place(MusicWidget2x2.class, WidgetLayouts.widget2x2);
        View row = place(MusicWidget4x1.class, WidgetLayouts.widget4x1);
        assertEquals(app.getString(resources.WidgetStrings.defaultTitle), text(small, WidgetIds.tvTitle));
        assertEquals(app.getString(resources.WidgetStrings.defaultArtist), text(small, WidgetIds.tvArtist));
        assertEquals(WidgetDrawables.defaultCover, image(small, WidgetIds.ivCover));
        assertEquals(WidgetDrawables.play, image(small, WidgetIds.btnPlay));

        play();
        assertEquals("First", text(small, WidgetIds.tvTitle));
        assertEquals("Band", text(small, WidgetIds.tvArtist));
        // The 4x1 row shows artist and title in one text, "Band - First".
        assertEquals("Band - First", text(row, WidgetIds.tvTitle));
        assertEquals(WidgetDrawables.pause, image(small, WidgetIds.btnPlay));
        assertEquals(WidgetDrawables.defaultCover, image(small, WidgetIds.ivCover));
    }

    /** A button's intent opens WidgetOnePixelActivity, which passes the action on to the service. */
    private void press(View widget, int button) {
        widget.findViewById(button).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetOnePixelActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(WidgetOnePixelActivity.class, started).create();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void buttonsReachTheServiceAndTheWidgetShowsTheNewState() {
        play();
        // These widgets are placed after playback has started.
        View big = place(MusicWidget4x2.class, WidgetLayouts.widget4x2);
        View mode = place(MusicWidget2x2_2.class, WidgetLayouts.widget2x2_2);
        press(big, WidgetIds.btnNext);
        assertEquals("Second", text(big, WidgetIds.tvTitle));
        press(big, WidgetIds.btnPrevious);
        assertEquals("First", text(big, WidgetIds.tvTitle));
        press(big, WidgetIds.btnPlay);
        // Play while playing pauses, so the button turns back to the play icon.
        assertEquals(WidgetDrawables.play, image(big, WidgetIds.btnPlay));
        int before = PlaybackController.getPlayMode();
        press(big, WidgetIds.btnPlayMode);
        // Each press moves to another play mode, and the icon follows PlaybackController's new
        // mode.
        assertEquals(WidgetDrawables.playMode(PlaybackController.getPlayMode()), image(big, WidgetIds.btnPlayMode));
        assertNotEquals(before, PlaybackController.getPlayMode());
        press(mode, WidgetIds.btnFavorite);
        assertEquals(WidgetDrawables.favoriteOn, image(mode, WidgetIds.btnFavorite));
        // A favorite press on one widget also updates the other placed widget.
        assertEquals(WidgetDrawables.favoriteOn, image(big, WidgetIds.btnFavorite));
        press(mode, WidgetIds.btnFavorite);
        assertEquals(WidgetDrawables.favoriteOff, image(big, WidgetIds.btnFavorite));

        big.findViewById(WidgetIds.widgetRoot).performClick();
        // A tap on the widget root starts LauncherActivity directly, not through
        // WidgetOnePixelActivity.
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    }

    @Test
    public void progressAndTimesFollowPlayback() {
        View big = place(MusicWidget4x4.class, WidgetLayouts.widget4x4);
        play();
        // Moving the clock 50 s on lets playback run 50 s into the first 200 s track.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(50));
        ProgressBar bar = big.findViewById(WidgetIds.progressBar);
        assertEquals(200000, bar.getMax());
        // The bar's max is the track length in ms, and its progress is within 1000 ms of 50000.
        assertEquals(50000, bar.getProgress(), 1000);
        assertEquals("00:50", text(big, WidgetIds.tvCurrentTime));
        // 200000 ms is shown as 03:20.
        assertEquals("03:20", text(big, WidgetIds.tvDuration));
    }
}
