/*
 * Single shared instance offering attach and detach for an Activity's root ViewGroup; both bodies
 * are empty, so calls change nothing.
 */
package app.util;

import android.app.Activity;
import android.view.ViewGroup;

public final class ViewAttacher {

    public static final ViewAttacher INSTANCE = new ViewAttacher();

    private ViewAttacher() {
        // Private constructor to avoid multiple instances existing
    }

    public final void attach(Activity activity, ViewGroup rootView) {
    }

    public final void detach(Activity activity, ViewGroup rootView) {
    }
}
