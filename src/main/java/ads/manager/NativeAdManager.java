/*
 * Forwards native ad loads and attaches to the wrapper registered under a slot id in a private
 * sparse array that subclasses populate through getSlots. For an unknown slot, attachTo does
 * nothing and load passes an error message to the listener when one is supplied.
 */
package ads.manager;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import adlistener.NativeAdListener;

import adwrapper.NativeAdWrapper;

public abstract class NativeAdManager implements NativeAdApi {
    private final SparseArray<NativeAdWrapper> slots = new SparseArray<>();

    @Override
    public void clearAll() {
        for (int i = 0, size = slots.size(); i < size; i++) {
            slots.valueAt(i).clear();
        }
    }

    @Override
    public void load(Context context, int slotId,int unitId, ViewGroup viewGroup, String scenario, int marginH, int marginV,
                     NativeAdListener nativeAdListener) {
        NativeAdWrapper adWrapper = slots.get(slotId, null);
        if (adWrapper != null) {
            // There is no max count as in the banner path; the other layout values pass through
            // unchanged.
            adWrapper.load(context,unitId, viewGroup, scenario,marginH ,marginV, nativeAdListener);
        } else if (nativeAdListener != null) {
            nativeAdListener.onError("NativeAd " + slotId + " not exit");
        }
    }

    @Override
    public void attachTo(int slotId, ViewGroup viewGroup) {
        NativeAdWrapper adWrapper = slots.get(slotId, null);
        if (adWrapper != null) {
            adWrapper.attachTo(viewGroup);
        }
    }

    protected final SparseArray<NativeAdWrapper> getSlots() {
        return slots;
    }
}
