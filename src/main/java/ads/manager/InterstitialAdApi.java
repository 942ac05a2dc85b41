/*
 * Contract for interstitial ads per int slot: load with a unit id, query disabled and loaded
 * state, and show with a scenario and listener.
 */
package ads.manager;

import android.app.Activity;
import android.content.Context;

import adlistener.InterstitialLoadListener;
import adlistener.InterstitialShowListener;

public interface InterstitialAdApi extends AdManager {
    void load(Context context, int slotId, int unitId, InterstitialLoadListener loadListener);

    boolean isDisabled(int slotId);

    boolean isLoaded(int slotId);

    boolean show(Activity activity, int slotId, String scenario, InterstitialShowListener showListener);
}
