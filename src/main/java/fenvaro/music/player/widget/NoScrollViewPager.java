/*
 * While locked, both touch hooks return false without running the ViewPager logic, so a swipe can
 * neither start nor move a page. Child views still get their touches, because nothing is
 * intercepted.
 */
package fenvaro.music.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping is switched off while scroll is locked (select mode). */
public class NoScrollViewPager extends ViewPager {
    private boolean locked;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also declines the gesture, so the touch passes on to the views beneath.
        return !locked && super.onTouchEvent(ev);
    }
}
