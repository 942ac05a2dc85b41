/*
 * Contract for native ads per slot: load into a container with scenario and margins, or reattach
 * to another container.
 */
package ads.manager;

import android.content.Context;
import android.view.ViewGroup;

import adlistener.NativeAdListener;

public interface NativeAdApi extends AdManager {
    void load(Context context, int slotId,int unitId, ViewGroup viewGroup, String scenario, int marginH, int marginV,
            NativeAdListener nativeAdListener);

    void attachTo(int slotId, ViewGroup viewGroup);
}
