/*
 * Callback reporting a failed ad load with its cost, slot, unit and error code.
 */
package ads.callback;

public interface LoadFailureListener {
    void onLoadFailed(boolean isAdmob, long cost, String slotId, int unitId, int errorCode);
}
