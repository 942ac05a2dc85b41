/*
 * Forwards banner loads and container attaches to the wrapper registered under a slot id in a
 * private sparse array that subclasses fill through getSlots. For an unknown slot, attachTo does
 * nothing and load reports an error string to the listener, if there is one.
 */
package ads.manager;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import adlistener.BannerListener;

import adwrapper.BannerAdWrapper;

public abstract class BannerAdManager implements BannerAdApi {
    private final SparseArray<BannerAdWrapper> slots = new SparseArray<>();

    @Override
    public void clearAll() {
        for (int i = 0, size = slots.size(); i < size; i++) {
            slots.valueAt(i).clear();
        }
    }

    @Override
    public void attachTo(int slotId, ViewGroup viewGroup) {
        BannerAdWrapper adWrapper = slots.get(slotId, null);
        if (adWrapper != null) {
            adWrapper.attachTo(viewGroup);
        }
    }

    @Override
    public void load(Context context, int slotId,int unitId, ViewGroup viewGroup, String scenario, int marginH, int marginV,
                     int maxCount, BannerListener bannerAdListener) {
        BannerAdWrapper adWrapper = slots.get(slotId, null);
        if (adWrapper != null) {
            // The container, scenario, margins and max count all pass through unchanged, and the
            // wrapper decides how to use them.
            adWrapper.load(context,unitId, viewGroup, scenario, marginH, marginV, maxCount, bannerAdListener);
        } else if (bannerAdListener != null) {
            bannerAdListener.onError("Banner " + slotId + " not exit");
        }
    }

    protected final SparseArray<BannerAdWrapper> getSlots() {
        return slots;
    }
}
