/*
 * Base manager that keeps ad wrappers in a sparse array keyed by int slot id. Subclasses fill the
 * array through getSlots, and clearAll calls clear on every stored wrapper.
 */
package ads.manager;

import android.util.SparseArray;

import adwrapper.AdWrapperBase;

public abstract class AdManagerBase implements AdManager {
    private final SparseArray<AdWrapperBase> slots = new SparseArray<>();

    @Override
    public void clearAll() {
        for (int i = 0, size = slots.size(); i < size; i++) {
            slots.valueAt(i).clear();
        }
    }

    protected final SparseArray<AdWrapperBase> getSlots() {
        return slots;
    }
}
