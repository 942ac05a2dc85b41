/*
 * Forwards interstitial load, the state queries and show to the wrapper stored under each slot id
 * in a private sparse array that subclasses fill through getSlots. The boolean queries and show
 * return false for an unregistered slot, while load reports an error message to its listener
 * instead.
 */
package ads.manager;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import adlistener.InterstitialLoadListener;
import adlistener.InterstitialShowListener;

import adwrapper.InterstitialAdWrapper;

public abstract class InterstitialAdManager implements InterstitialAdApi {
    private final SparseArray<InterstitialAdWrapper> slots = new SparseArray<>();

    @Override
    public void clearAll() {
        for (int i = 0, size = slots.size(); i < size; i++) {
            slots.valueAt(i).clear();
        }
    }

    @Override
    public boolean isLoaded(int slotId) {
        InterstitialAdWrapper adWrapper = slots.get(slotId, null);
        return adWrapper != null && adWrapper.isLoaded();
    }

    @Override
    public boolean show(Activity activity, int slotId, String scenario, InterstitialShowListener showListener) {
        InterstitialAdWrapper adWrapper = slots.get(slotId, null);
        // The result is the wrapper's own show result; a missing slot yields false without
        // touching the show listener.
        return adWrapper != null && adWrapper.show(activity, scenario, showListener);
    }

    @Override
    public boolean isDisabled(int slotId) {
        InterstitialAdWrapper adWrapper = slots.get(slotId, null);
        return adWrapper != null && adWrapper.isDisabled();
    }

    @Override
    public void load(Context context, int slotId, int unitId, InterstitialLoadListener loadListener) {

        InterstitialAdWrapper adWrapper = slots.get(slotId, null);
        if (adWrapper != null) {
            adWrapper.load(context, unitId, loadListener);
        } else if (loadListener != null) {
            // Only this missing-slot case is reported through onError here; outcomes for a
            // registered slot are left to the wrapper.
            loadListener.onError("InterstitialAd " + slotId + " not exit");
        }
    }

    protected final SparseArray<InterstitialAdWrapper> getSlots() {
        return slots;
    }
}
