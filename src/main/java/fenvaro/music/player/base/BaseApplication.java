/*
 * Runs once when the process starts, before any screen or the service is created. It reads the
 * stored volume, balance and effect switches from EqualizerSettings into the static fields below,
 * then registers itself with WidgetAppManager. From then on the widgets ask it which screen to
 * open and which MusicService action strings their buttons broadcast.
 */
package fenvaro.music.player.base;

import android.app.Application;

import com.fenvaro.musicwidget.utils.WidgetAppManager;

import fenvaro.music.player.activity.LauncherActivity;
import fenvaro.music.player.service.MusicService;

import util.AppUtils;
import util.EqualizerSettings;

/**
 * The application class. It hands its context to AppUtils and keeps the saved playback settings
 * in statics, which PlaybackController and the screens read when no context is at hand.
 */
public class BaseApplication extends Application implements WidgetAppManager.IWidgetApp {
    public static int volumeLevel;
    public static int balance;
    public static float volume = 10.0F;
    public static float globalVolume = 1.0F;
    public static boolean introShown;
    public static boolean equalizerEnabled;
    public static boolean effectEnabled;
    /**
     * adjustNothingEnabled, adjustNothingSupported and topRatedOption are not loaded in onCreate,
     * so they start as false, false and 0.
     */
    public static boolean adjustNothingEnabled;
    public static boolean adjustNothingSupported;
    public static int topRatedOption;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        EqualizerSettings settings = new EqualizerSettings(this);
        volumeLevel = settings.getVolumeLevel();
        // The default passed here matches the field's initial value of 10, so a missing stored
        // volume leaves it unchanged.
        volume = settings.getVolume(10.0F);
        // The stored global volume is scaled by ten, so a stored 10 becomes 1.0; MusicService
        // multiplies it by volume / 10 for the player's gain.
        globalVolume = settings.getGlobalVolume() / 10.0F;
        introShown = settings.isIntroShown();
        equalizerEnabled = settings.isEqualizerEnabled();
        effectEnabled = settings.isEffectEnabled();
        balance = settings.getBalance();
        // Registered only after the statics are loaded, so a widget callback made during
        // registration already sees the saved settings.
        WidgetAppManager.getInstance().setManager(this);
    }

    /** The widgets open the app's start screen. */
    @Override
    public Class<?> getActivityClass() {
        return LauncherActivity.class;
    }

    @Override
    public String getPreviousAction() {
        return MusicService.ACTION_PREVIOUS;
    }

    @Override
    public String getPlayAction() {
        return MusicService.ACTION_PLAY;
    }

    @Override
    public String getNextAction() {
        return MusicService.ACTION_NEXT;
    }

    @Override
    public String getPlayModeAction() {
        return MusicService.ACTION_PLAY_MODE;
    }

    @Override
    public String getFavoriteAction() {
        return MusicService.ACTION_FAVORITE;
    }

    @Override
    public boolean hideFavorite() {
        // Returning false keeps the favourite button in use; its broadcast is ACTION_FAVORITE,
        // which MusicService handles by toggling the current song.
        return false;
    }
}
