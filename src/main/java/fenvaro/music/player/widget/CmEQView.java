/*
 * setBandProgress stores one slider value per 1-based band and redraws, and onDraw joins one point
 * per band into a smooth stroked path. Every band starts at 50, so a fresh view draws a flat line
 * across the middle.
 */
package fenvaro.music.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

/** Draws the equalizer curve through the ten band sliders' positions (progress 0..100, bands 1..10). */
public class CmEQView extends View {
    private static final int BANDS = 10, MAX = 100;
    private final int[] progress = new int[BANDS];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CmEQView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Arrays.fill(progress, MAX / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFE91E63);
    }

    public void setBandProgress(int band, int value) {
        if (band < 1 || band > BANDS) return;
        progress[band - 1] = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) BANDS;
        path.reset();
        for (int i = 0; i < BANDS; i++) {
            // Points sit at the column centres; a width of 1000 gives x = 50, 150, … 950.
            float x = step * (i + 0.5f);
            // Progress 100 is the top edge; with height 200, progress 75 gives y = 50.
            float y = getHeight() * (MAX - progress[i]) / (float) MAX;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                float px = step * (i - 0.5f);
                float py = getHeight() * (MAX - progress[i - 1]) / (float) MAX;
                // Both control points use the midpoint x, so each segment is an S-curve with level
                // ends.
                path.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
