/*
 * Contract for app-open ads addressed by an int slot id. A slot is loaded with a unit id and
 * listener, its disabled, loaded and expired state can be queried, and it is shown either directly
 * or inside a container view.
 */
package ads.manager;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import adlistener.AppOpenLoadListener;
import adlistener.AppOpenShowListener;

public interface AppOpenAdApi extends AdManager {
    void load(Context context, int slotId, int unitId, AppOpenLoadListener loadListener);

    boolean isDisabled(int slotId);

    boolean isLoaded(int slotId);

    boolean isExpired(int slotId);

    boolean show(Context context, int slotId);

    void showInContainer(Activity activity, int slotId, ViewGroup viewGroup, AppOpenShowListener showListener);
}
