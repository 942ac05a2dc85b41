/*
 * Singleton that reports whether the Activity behind a given Context has been destroyed.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public final class ActivityStateUtil {

    public static final ActivityStateUtil INSTANCE = new ActivityStateUtil();

    private ActivityStateUtil() {
    }


    public final boolean isActivityDestroyed(@NonNull Context context) {
        // The cast throws ClassCastException when the context is not an Activity, for example an
        // application context.
        return ((Activity) context).isDestroyed();
    }
}
