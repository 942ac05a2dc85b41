package app.equalizer.popup;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** A PopupWindow that subclasses show over an anchor view and that tells them when it closes. */
public class BasePopup extends PopupWindow {
    /**
     * Bound to this popup's onDismiss, so a subclass override runs whenever this listener fires.
     */
    protected final OnDismissListener onDismissListener = this::onDismiss;

    public BasePopup(Context context) {
        super(context);
    }

    public void showAt(View anchor) {
    }

    protected void onDismiss() {
    }
}
