package fenvaro.music.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its image cut to a sector of the given degrees, starting at the knob's zero mark (lower
 * left) and turning clockwise; 360 shows the whole image.
 */
public class ArcProgressView extends AppCompatImageView {
    /** The knobs sweep 332 degrees, leaving a 28 degree gap centred at the bottom. */
    static final float START_ANGLE = 104f;
    private float degree = 360f;
    private final Path path = new Path();
    private final RectF oval = new RectF();

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At 360 or more the whole image is drawn unclipped, so no path is built.
        if (degree >= 360f) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth(), h = getHeight();
        // The oval is three times the view's size and centred on it, so the arc runs past every
        // corner. For example, 100 by 100 gives -100..200.
        oval.set(-w, -h, 2 * w, 2 * h);
        path.reset();
        path.moveTo(w / 2, h / 2);
        // A negative degree clips to nothing rather than sweeping counter-clockwise.
        path.arcTo(oval, START_ANGLE, Math.max(0f, degree));
        path.close();
        // Save and restore keep the clip from reaching later drawing on this canvas.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
