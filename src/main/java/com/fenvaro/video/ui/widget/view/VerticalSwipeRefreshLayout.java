/*
 * Lets sideways swipes reach the child view instead of starting a pull-to-refresh. Each down event
 * records the start point and clears a horizontal flag. A move that goes farther sideways than
 * vertically, and past the touch slop, sets the flag. From then on the layout declines to
 * intercept until up or cancel. Every other event is left to the superclass decision.
 */
package com.fenvaro.video.ui.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float mStartY, mStartX;
    private int mTouchSlop;
    private boolean mHorizontalDrag;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // Slop is scaled to pixels for this display; sideways movement at or below it never counts
        // as horizontal.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mStartX = ev.getX();
                mHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a horizontal drag has started, let the child handle the gesture
                if (mHorizontalDrag) return false;
                float endY = ev.getY();
                float distanceX = Math.abs(ev.getX() - mStartX);
                float distanceY = Math.abs(endY - mStartY);
                // Example with slop 16: a move of 20 px across and 10 px down sets the flag, while
                // 20 across and 25 down falls through to the superclass.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mHorizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mHorizontalDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
