/*
 * Routes every app-open call to the wrapper stored under its slot id in a private sparse array,
 * which subclasses populate through getSlots. The queries and show return false when the slot has
 * no wrapper, and showInContainer then does nothing. Load instead reports an error string to the
 * listener, if one was given. No wrapper is created here, so a slot has to be registered before
 * any call takes effect.
 */
package ads.manager;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import adlistener.AppOpenLoadListener;
import adlistener.AppOpenShowListener;

import adwrapper.AppOpenAdWrapper;

public abstract class AppOpenAdManager implements AppOpenAdApi {
    private final SparseArray<AppOpenAdWrapper> slots = new SparseArray<>();

    @Override
    public void clearAll() {
        // The loop only calls clear on each wrapper and does not remove entries from the array.
        for (int i = 0, size = slots.size(); i < size; i++) {
            slots.valueAt(i).clear();
        }
    }

    @Override
    public boolean isLoaded(int slotId) {
        // A null default makes an unregistered slot yield null, which the && short-circuit turns
        // into false.
        AppOpenAdWrapper adWrapper = slots.get(slotId, null);
        return adWrapper != null && adWrapper.isLoaded();
    }

    @Override
    public boolean isExpired(int slotId) {
        AppOpenAdWrapper adWrapper = slots.get(slotId, null);
        return adWrapper != null && adWrapper.isExpired();
    }

    @Override
    public boolean show(Context context, int slotId) {
        AppOpenAdWrapper adWrapper = slots.get(slotId, null);
        return adWrapper != null && adWrapper.show(context);
    }

    @Override
    public void showInContainer(Activity activity, int slotId, ViewGroup viewGroup, AppOpenShowListener showListener) {
        AppOpenAdWrapper adWrapper = slots.get(slotId, null);
        if (adWrapper != null) {
            adWrapper.showInContainer(activity, viewGroup, showListener);
        }
    }

    @Override
    public boolean isDisabled(int slotId) {
        AppOpenAdWrapper adWrapper = slots.get(slotId, null);
        return adWrapper != null && adWrapper.isDisabled();
    }

    @Override
    public void load(Context context, int slotId, int unitId, AppOpenLoadListener loadListener) {

        AppOpenAdWrapper adWrapper = slots.get(slotId, null);
        if (adWrapper != null) {
            adWrapper.load(context, unitId, loadListener);
        } else if (loadListener != null) {
            // For an unregistered slot the listener gets an error message instead of a load; with
            // a null listener nothing happens.
            loadListener.onError("AppOpenAd " + slotId + " not exit");
        }
    }

    /**
     * Returns the live array, not a copy, so subclasses register wrappers by putting them under
     * their slot ids.
     */
    protected final SparseArray<AppOpenAdWrapper> getSlots() {
        return slots;
    }
}
