/*
 * Provides start, stop and root-view setup hooks; each body is empty, so calling any of them has
 * no effect.
 */
package app.util2;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

public final class ActivityLayoutHelper {
    public final void onStart() {
    }


    public final void onStop() {
    }


    public final void setupRootView(@NonNull Activity activity, @NonNull View rootView) {
    }
}
