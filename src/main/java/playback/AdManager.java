package playback;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service: no ad is loaded or shown, a banner slot stays empty and an action
 * waiting for an ad runs at once.
 */
public class AdManager {
    /**
     * One shared instance.
     */
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void showBanner(Activity activity, ViewGroup slot) {
    }

    public void attachBanner(Activity activity, ViewGroup slot) {
    }

    public void destroyBanner(Activity activity, ViewGroup slot) {
    }

    /**
     * Runs the action at once on the calling thread, never deferred.
     */
    public void runAfterAd(Activity activity, Runnable action) {
        action.run();
    }
}
