/*
 * Single-method callback notified with the new visibility state as a boolean.
 */
package ads.callback;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
