/*
 * Tints a drawable with one solid color by applying an SRC_IN color filter, and picks the filter
 * API according to the platform level.
 */
package app.util2;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public abstract class DrawableTintKt {
    public static final void tintDrawable(Drawable drawable, int tintColor) {
        Intrinsics.checkNotNullParameter(drawable, "<this>");
        // BlendModeColorFilter exists from API 29 (Q), so older versions use the PorterDuff
        // overload. Both keep the drawable's alpha and replace its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter(new BlendModeColorFilter(tintColor, BlendMode.SRC_IN));
        } else {
            drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
