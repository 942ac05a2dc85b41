/*
 * Draws a black rectangular outline along all four edges of the view, using a stroke three
 * density-independent pixels wide that is converted to pixels once at construction.
 */
package com.fenvaro.marquee;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class MarqueeBorderView extends View {

    private Paint borderPaint = new Paint();

    public MarqueeBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast in dpToPx truncates, so 3 dp on a 1.5 density screen gives 4.5, stored as 4
        // pixels.
        borderPaint.setStrokeWidth(dpToPx(context, 3));

    }

    private int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderPaint.setColor(Color.BLACK);

        // Top edge; each line is centred on the view's boundary, so half of every stroke lies
        // outside its bounds.
        canvas.drawLine(0, 0, getWidth(), 0, borderPaint);
        // 左边线
        canvas.drawLine(0, 0, 0, getHeight(), borderPaint);
        // 右边线
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), borderPaint);
        // 底边线
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), borderPaint);
        super.onDraw(canvas);
    }
}
