package fenvaro.music.player.base;

import android.app.Application;

import util.AppUtils;
import util.EqualizerSettings;

/**
 * The application class. It hands its context to AppUtils and keeps the saved playback settings
 * in statics, which PlaybackController and the screens read when no context is at hand.
 */
public class BaseApplication extends Application {
    public static int volumeLevel;
    public static int balance;
    public static float volume = 10.0F;
    public static float globalVolume = 1.0F;
    public static boolean introShown;
    public static boolean equalizerEnabled;
    public static boolean effectEnabled;
    public static boolean adjustNothingEnabled;
    public static boolean adjustNothingSupported;
    public static int topRatedOption;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        EqualizerSettings settings = new EqualizerSettings(this);
        volumeLevel = settings.getCurrentLevel();
        volume = settings.getVolume(10.0F);
        globalVolume = settings.getGlobalVolume() / 10.0F;
        introShown = settings.isIntroShown();
        equalizerEnabled = settings.isEqualizerEnabled();
        effectEnabled = settings.isEffectEnabled();
        balance = settings.getBalance();
    }
}
