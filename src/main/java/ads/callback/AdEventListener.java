/*
 * Callback for one ad event, carrying network flag, cost, identifiers and message.
 */
package ads.callback;

public interface AdEventListener {
    void onAdEvent(boolean isAdmob, long cost, String slotId, String adId, String message);
}
