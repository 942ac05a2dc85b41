package listener;

/** Reports a touch on a control; the argument is the control's enabled state. */
public interface BooleanCallback {
    /**
     * isEnabled is the control's state at the time of the touch.
     */
    void onResult(boolean isEnabled);
}
