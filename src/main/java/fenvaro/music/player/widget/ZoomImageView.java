/*
 * Shows its drawable through its own Matrix and lets the user zoom by pinch or double tap and pan
 * by dragging. On the first global layout the image is centred and shrunk to fit. That fit scale
 * becomes the lower zoom limit, and 4x is the upper one. onTouch passes each event to the
 * double-tap detector, then the pinch detector, then pans using the pointers' mean position. Zoom
 * steps are corrected by constrainInBounds and drags by constrainBorders. Each correction is then
 * applied with setImageMatrix.
 */
package fenvaro.music.player.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Reused by getScale, so reading the scale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    private float lastFocusX;
    private float lastFocusY;
    private int touchSlop;
    /**
     * Lower zoom limit, set to the fit scale on first layout; a double tap at 4x or more animates
     * back to it.
     */
    private float minScale = 1f;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector = null;
    private final Matrix imageMatrix = new Matrix();
    /**
     * The fit runs once, so a drawable set after it keeps the existing matrix.
     */
    private boolean firstLayout = true;
    private boolean dragging;
    /**
     * When the finger count changes, the pan baseline is reset, so adding or lifting a finger does
     * not make the image jump.
     */
    private int lastPointerCount;
    /**
     * Set on each drag in onTouch and read by constrainBorders, so an axis narrower than the view
     * is not pulled to an edge.
     */
    private boolean allowVertical = true;
    private boolean allowHorizontal = true;
    /**
     * Blocks new double taps while a ZoomAnimator is still stepping.
     */
    private boolean animating;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type, so every transform here
        // depends on this.
        super.setScaleType(ScaleType.MATRIX);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (animating) return true;
                float x = event.getX();
                float y = event.getY();
                // Double taps cycle the zoom: below 2x goes to 2x, 2x up to 4x goes to 4x, and 4x
                // or more returns to minScale. For example, a tap at 1.0 zooms to 2.0.
                if (getScale() < 2.0F) {
                    postDelayed(new ZoomAnimator(2.0F, x, y), 16);
                    animating = true;
                } else if (getScale() >= 2.0F && getScale() < 4.0F) {
                    postDelayed(new ZoomAnimator(4.0F, x, y), 16);
                    animating = true;
                } else {
                    postDelayed(new ZoomAnimator(minScale, x, y), 16);
                    animating = true;
                }
                return true;
            }
        });

        scaleDetector = new ScaleGestureDetector(context, this);

        setOnTouchListener(this);
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix into view coordinates; with no
     * drawable it returns an empty rect at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rectF = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rectF.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * On an axis where the image is at least as large as the view, any gap at an edge is closed.
     * On a smaller axis the image is centred. Example: view width 400, image 200 wide with right
     * at 250 gives dx = 200 - 250 + 100 = 50, so the image spans 100..300.
     */
    private void constrainInBounds()//图片缩小到边框之内的处理
    {
        float dx = 0.0F;
        float dy = 0.0F;

        RectF rect = getMatrixRectF();
        int w = getWidth();
        int h = getHeight();
        if (rect.width() >= w) {
            if (rect.left > 0)//左
                dx = -rect.left;
            if (rect.right < w)//右
                dx = w - rect.right;
        }
        if (rect.height() >= h) {
            if (rect.top > 0)
                dy = -rect.top;
            if (rect.bottom < h)
                dy = h - rect.bottom;
        }
        // Centring runs last, so it overrides any edge fix on an axis that is too small.
        if (rect.width() < w)
            dx = w * 0.5F - rect.right + 0.5F * rect.width();
        if (rect.height() < h)
            dy = h * 0.5F - rect.bottom + 0.5F * rect.height();
        imageMatrix.postTranslate(dx, dy);
    }

    private void constrainBorders() {
        RectF rect = getMatrixRectF();
        float w = getWidth();
        float h = getHeight();
        float dx = 0.0F;
        float dy = 0.0F;
        if (rect.top > 0.0F && allowVertical) dy = -rect.top;
        if (rect.bottom < h && allowVertical) dy = h - rect.bottom;
        if (rect.left > 0.0F && allowHorizontal) dx = -rect.left;
        if (rect.right < w && allowHorizontal) dx = w - rect.right;
        imageMatrix.postTranslate(dx, dy);
    }

    private boolean exceedsTouchSlop(float dx, float dy) {
        // Straight-line distance compared with touchSlop.
        return Math.sqrt(dx * dx + dy * dy) >= touchSlop;
    }

    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        // Returns the X scale; every postScale in this class uses the same factor for X and Y, so
        // it stands for both axes.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow()//附着在视图上
    {
        super.onAttachedToWindow();
        // The listener is registered only while attached and removed on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow()//从视图上消失
    {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (firstLayout) {
            Drawable drawable = getDrawable();
            // Without a drawable, firstLayout stays true, so the fit is tried again on the next
            // layout.
            if (drawable == null) return;
            int w = getWidth();
            int h = getHeight();

            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();

            float scale = 1.0F;

            // Only shrinks, never enlarges. Example: view 400x800 and image 800x400 gives w/dw =
            // 0.5; an image larger on both axes takes the smaller ratio.
            if (dw > w && dh <= h)
                scale = 1.0f * w / dw;
            if (dh > h && dw <= w)
                scale = 1.0f * h / dh;
            if (dw > w && dh > h)
                scale = Math.min(1.0f * w / dw, 1.0f * h / dh);

            minScale = scale;
            // Centres the unscaled image first, e.g. (400 - 800) / 2 = -200, then scales about the
            // view centre, which keeps it centred.
            imageMatrix.postTranslate((w - dw) / 2, (h - dh) / 2);
            imageMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            setImageMatrix(imageMatrix);
            firstLayout = false;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float factor = detector.getScaleFactor();
        Drawable d = getDrawable();
        if (d == null) return true;

        // Scales only when there is room to move in the pinch's direction. The factor is then
        // clamped so the result stays within minScale..4: at scale 3.5 with factor 1.5, the factor
        // becomes 4 / 3.5.
        if ((scale < 4.0F && factor > 1.0F) || (scale > minScale && factor < 1.0F)) {
            if (factor * scale < minScale)
                factor = minScale / scale;
            if (factor * scale > 4.0F)
                factor = 4.0F / scale;
            imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            constrainInBounds();
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the gesture detector consumes an event, such as a double tap, neither pinch nor pan
        // sees it.
        if (this.gestureDetector.onTouchEvent(event)) return true;
        this.scaleDetector.onTouchEvent(event);
        int pointerCount = event.getPointerCount();
        float cx = 0.0F;
        float cy = 0.0F;
        // The focus is the mean of all pointers, so a two-finger pinch also pans by the movement
        // of its centre.
        for (int i = 0; i < pointerCount; i++) {
            cx += event.getX(i);
            cy += event.getY(i);
        }
        cx /= pointerCount;
        cy /= pointerCount;
        if (pointerCount != lastPointerCount) {
            dragging = false;
            lastFocusX = cx;
            lastFocusY = cy;
        }
        lastPointerCount = pointerCount;
        RectF rect = getMatrixRectF();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The parent is kept from intercepting only while the image is larger than the
                // view on some axis; otherwise it may take the swipe.
                if (rect.width() > getWidth() || rect.height() > getHeight())
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (rect.width() > getWidth() || rect.height() > getHeight())
                    getParent().requestDisallowInterceptTouchEvent(true);
                float dx = cx - lastFocusX;
                float dy = cy - lastFocusY;
                if (!dragging) dragging = exceedsTouchSlop(dx, dy);
                if (dragging) {
                    Drawable d = getDrawable();
                    if (d != null) {
                        allowVertical = true;
                        allowHorizontal = true;
                        // An axis smaller than the view is locked during the drag, and
                        // constrainBorders is told to leave it alone.
                        if (rect.width() < getWidth()) {
                            dx = 0.0F;
                            allowHorizontal = false;
                        }
                        if (rect.height() < getHeight()) {
                            dy = 0.0F;
                            allowVertical = false;
                        }
                        imageMatrix.postTranslate(dx, dy);
                        constrainBorders();
                        setImageMatrix(imageMatrix);
                    }
                }
                // The baseline moves on every move, even before dragging starts, so each step
                // translates only by the latest delta.
                lastFocusX = cx;
                lastFocusY = cy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the count makes the next press reset the pan baseline.
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * Zooms by 7% per frame toward the target scale, then snaps to the exact target.
     */
    private class ZoomAnimator implements Runnable {

        private float scaleStep;
        private float targetScale;
        private float focusX;
        private float focusY;

        public ZoomAnimator(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;

            // The direction is chosen once, from the scale at the moment the animator is created.
            if (ZoomImageView.this.getScale() < this.targetScale) {
                this.scaleStep = 1.07f;
            } else {
                this.scaleStep = 0.93f;
            }
        }

        @Override
        public void run() {
            imageMatrix.postScale(this.scaleStep, this.scaleStep, this.focusX, this.focusY);
            constrainInBounds();
            setImageMatrix(imageMatrix);
            float currentScale = getScale();
            // Keeps stepping until the target is passed. From 1.0 to 2.0, eleven frames reach
            // about 2.105, then deltaScale 2 / 2.105 snaps the scale to exactly 2.
            if ((this.scaleStep > 1.0F && currentScale < this.targetScale) || (this.scaleStep < 1.0F && this.targetScale < currentScale))
                postDelayed(this, 16);
            else {
                float deltaScale = this.targetScale / currentScale;
                imageMatrix.postScale(deltaScale, deltaScale, this.focusX, this.focusY);
                constrainInBounds();
                setImageMatrix(imageMatrix);
                // Clearing the flag lets the next double tap start a new animation.
                animating = false;
            }
        }
    }
}
