package util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/** A main-thread Handler for a fragment's delayed hints; it keeps the fragment only weakly. */
public class WeakFragmentHandler extends Handler {
    private final WeakReference<Fragment> fragment;

    public WeakFragmentHandler(Fragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public void dispatchMessage(android.os.Message msg) {
        Fragment f = fragment.get();
        // Drops messages once the fragment is collected or detached. Checking here covers posted
        // Runnables as well as handleMessage.
        if (f != null && f.isAdded()) {
            super.dispatchMessage(msg);
        }
    }
}
