/*
 * Draws and measures a SeekBar on its side, so progress runs from 0 at the bottom to max at the
 * top. onMeasure and onSizeChanged swap width and height, onDraw rotates the canvas, and
 * onTouchEvent turns the touch's Y position into progress itself. dispatchTouchEvent first filters
 * each gesture, so a drag can only begin with a press near the thumb. The caller's seek listener
 * is also kept in userListener, so start and stop tracking can be reported from the custom touch
 * code. While the bar is disabled, a press goes to disabledTouchListener instead.
 */
package fenvaro.music.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import listener.BooleanCallback;

import util.AppUtils;

public class VerticalSeekBar extends AppCompatSeekBar {
    /***
     * 此类继承自AppCompatSeekBar
     * 用来实现垂直的seekbar 注意 代码动态改变需要调用onSizeChanged
     *
     **/

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private boolean touching = false;//记录是否触摸
    /**
     * Raw screen position of the last press; a move compares against it to tell a sideways swipe
     * from a vertical drag.
     */
    int downX, downY;
    private BooleanCallback disabledTouchListener;//禁用态触摸监听器
    private SeekBar.OnSeekBarChangeListener userListener;

    private void init() {
        // Draws the track as one continuous piece under the thumb, with no gap cut around it.
        setSplitTrack(false);
    }

    public void setOnDisabledTouchListener(BooleanCallback disabledTouchListener) {
        this.disabledTouchListener = disabledTouchListener;
    }

    //重写dispatchTouchEvent
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Runs for every event before any filtering; onTouchEvent later hands control back to
            // the parent on a press and on mostly sideways moves.
            getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    //只有触摸点在滑块上方50、下方30范围内才允许拖动seekbar
                    int stepsFromTop = Math.abs(getProgress() - getMax());
                    // Local Y of the thumb, with max at the top. Example: height 300, max 100,
                    // progress 75 gives 25 steps from the top, so thumbY = 300 * 25 / 100 = 75.
                    float thumbY = (float) getHeight() * stepsFromTop / getMax();
                    // Accepted band runs from 50 dp above the thumb to 30 dp below it; a down
                    // outside it returns false so the whole gesture is ignored. Both the thumb
                    // position and event.getY() are local to the view.
                    if ((event.getY() >= (thumbY - AppUtils.dp2px(50))) && (event.getY() <= (thumbY + AppUtils.dp2px(30)))) {
                        touching = true;
                    } else {
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    touching = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    touching = false;
                    break;
                }
            }
        }catch (Exception e){}

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees puts the base class's horizontal start at the bottom; the
        // translation by -height moves the rotated drawing back inside the view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as if horizontal by swapping the specs, then swaps the result back, so the real
        // width is the bar's thickness and the height is its length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped sizes let the base class lay its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Kept so onTouchEvent can send start and stop tracking itself; the base class still gets
        // the listener for progress changes.
        userListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // A disabled bar refuses the gesture, and the press is reported with false, because
            // isEnabled() is false at this point.
            if (!isEnabled()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && disabledTouchListener != null) {
                    disabledTouchListener.onResult(isEnabled());
                }
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    if (userListener != null) {
                        userListener.onStartTrackingTouch(this);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    int disX = Math.abs(moveX - downX);
                    int disY = Math.abs(moveY - downY);
                    // A move counts as sideways only when its X distance beats its Y distance by
                    // more than 5 px; the parent may then take the gesture, otherwise the bar
                    // keeps it.
                    if (disX - disY > 5) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // Progress comes from the local Y, with the top giving max: height 300,
                        // max 100, y 120 gives 100 - 40 = 60. A Y outside the view gives a value
                        // outside 0..max, which the base setProgress clamps.
                        setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                        onSizeChanged(getWidth(), getHeight(), 0, 0);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The release point sets the final progress before onStopTrackingTouch runs,
                    // so the listener sees the value at lift.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    if (userListener != null) {
                        userListener.onStopTrackingTouch(this);
                    }
                    break;
                }
                // A cancelled gesture reports stop tracking without moving the progress.
                case MotionEvent.ACTION_CANCEL:
                    if (userListener != null) {
                        userListener.onStopTrackingTouch(this);
                    }
                    break;
            }
        }catch (Exception e){}
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Every progress change, including one made from code, re-runs the size handling with the
        // current dimensions.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
