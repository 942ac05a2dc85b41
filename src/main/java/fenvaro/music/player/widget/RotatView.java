package fenvaro.music.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import listener.BooleanCallback;

/**
 * A knob turned by dragging around its centre, from 0 to 332 degrees. The listener hears every
 * step and the end of each turn; a touch while disabled is reported to the touch callback.
 */
public class RotatView extends AppCompatImageView {
    public static final float MAX_DEGREE = 332f;

    public interface OnChangeListener {
        void onRotateEnd(float degree);

        void onRotate(float degree);
    }

    private float degree;
    private OnChangeListener listener;
    private BooleanCallback touchCallback;

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        // Any value is clamped to 0..332, so callers may pass raw angles.
        this.degree = Math.max(0f, Math.min(MAX_DEGREE, degree));
        invalidate();
    }

    /** Insets the knob face by this many pixels inside the arc around it. */
    public void setArc(int arc) {
        // The padding is in pixels on all four sides.
        setPadding(arc, arc, arc, arc);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setTouchCallback(BooleanCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && touchCallback != null) {
                touchCallback.onResult(false);
            }
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent or pager from taking the drag mid-turn.
                getParent().requestDisallowInterceptTouchEvent(true);
                // DOWN must return true to receive MOVE and UP. A tap alone still ends with
                // onRotateEnd at an unchanged degree.
                return true;
            case MotionEvent.ACTION_MOVE:
                setDegree(degreeAt(event.getX(), event.getY()));
                if (listener != null) {
                    listener.onRotate(degree);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onRotateEnd(degree);
                }
                return true;
        }
        // Other actions are consumed too, so none reach the parent.
        return true;
    }

    /** The clockwise angle of a point from the zero mark, kept within 0..332. */
    private float degreeAt(float x, float y) {
        // y grows downward, so angles grow clockwise: 0 is to the right and 90 straight below.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Adding 720 keeps the operand positive, since Java's % keeps the sign. For example,
        // straight up: (-90 - 104 + 720) % 360 = 166, the middle.
        float d = (float) ((angle - ArcProgressView.START_ANGLE + 720) % 360);
        // Inside the bottom gap the nearer end wins.
        return d > MAX_DEGREE ? (d - MAX_DEGREE < (360 - MAX_DEGREE) / 2 ? MAX_DEGREE : 0f) : d;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Turned so 166, half the sweep, draws the image upright. For example, 0 rotates it -166.
        canvas.rotate(degree - MAX_DEGREE / 2, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
