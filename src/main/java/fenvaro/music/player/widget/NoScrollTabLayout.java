/*
 * setScroll(true) makes the layout intercept every touch, so its tab views never receive taps
 * while it is locked.
 */
package fenvaro.music.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;

/** A TabLayout that ignores touches while scroll is locked (select mode). */
public class NoScrollTabLayout extends TabLayout {
    private boolean locked;

    public NoScrollTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When unlocked, the normal TabLayout decision applies.
        return locked || super.onInterceptTouchEvent(ev);
    }
}
