/*
 * A floating action button that holds three values set from outside: the current page position, a
 * shuffle callback and a fragment manager. Each setter simply replaces what was stored before. The
 * two-argument constructor lets the button be inflated from layout XML.
 */
package fenvaro.music.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import listener.ShuffleCallback;

/** The library's floating button: it keeps the page position (2 in select mode) it is given. */
public class AnimFab extends FloatingActionButton {
    private int position;
    private ShuffleCallback callback;
    private FragmentManager fragmentManager;

    public AnimFab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPosition(int position) {
        this.position = position;
    }

    public void setShuffleCallback(ShuffleCallback callback) {
        this.callback = callback;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
