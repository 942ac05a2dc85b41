/*
 * Contract for banner ads per slot: load into a container with scenario, margins and count, or
 * reattach to another container.
 */
package ads.manager;

import android.content.Context;
import android.view.ViewGroup;

import adlistener.BannerListener;

public interface BannerAdApi extends AdManager {
    void load(Context context, int slotId, int unitId, ViewGroup viewGroup, String scenario, int marginH, int marginV,
            int maxCount, BannerListener bannerAdListener);

    void attachTo(int slotId, ViewGroup viewGroup);
}
