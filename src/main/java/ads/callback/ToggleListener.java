/*
 * Single-method callback that receives an on or off switch value.
 */
package ads.callback;

public interface ToggleListener {
    void onToggle(boolean enable);
}
