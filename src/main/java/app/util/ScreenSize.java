/*
 * Reports the screen width and height in pixels, choosing the mechanism by platform level.
 * ScreenSizeHelper checks the SDK version on every call: from API level R it measures the current
 * window's bounds through WindowMetricsSizer, below that the real size of the default display
 * through LegacyDisplaySizer. The sizers are non-static inner classes, so each call creates a
 * throwaway ScreenSize to own one. When no WindowManager can be obtained the sizers return 0
 * instead of failing, and the static methods at the bottom forward to helper.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenSize {

    public static final ScreenSizeHelper helper = new ScreenSizeHelper();

    public static final class ScreenSizeHelper {
        /**
         * Unlike getWidth this does not reject a null Context; the sizers then find no
         * WindowManager and return 0.
         */
        public final int getHeight(final Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The outer ScreenSize exists only because the sizer classes need an enclosing
                // instance.
                return new ScreenSize().new WindowMetricsSizer().getHeight(context);
            } else {
                return new ScreenSize().new LegacyDisplaySizer().getHeight(context);
            }
        }

        public final int getWidth(Context context) {
            // Throws for a null Context, so a null passed to getScreenWidth fails here rather than
            // yielding 0.
            Intrinsics.checkNotNullParameter(context, "context");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return new ScreenSize().new WindowMetricsSizer().getWidth(context);
            } else {
                return new ScreenSize().new LegacyDisplaySizer().getWidth(context);
            }
        }
    }

    public final class WindowMetricsSizer {

        public WindowMetricsSizer() { }

        public final int getHeight(Context context) {
            WindowManager windowManager = (WindowManager) (context != null ? context.getSystemService(Context.WINDOW_SERVICE) : null);
            if (windowManager == null) return 0;
            // Window bounds cover the whole window including system bar areas, and can be smaller
            // than the display in split-screen or freeform mode.
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            Intrinsics.checkNotNullExpressionValue(windowMetrics, "windowManager.currentWindowMetrics");
            Rect bounds = windowMetrics.getBounds();
            Intrinsics.checkNotNullExpressionValue(bounds, "windowMetrics.bounds");
            // The bounds' height, also when the window does not start at the origin.
            return bounds.height();
        }

        public final int getWidth(Context context) {
            WindowManager windowManager = (WindowManager) (context != null ? context.getSystemService(Context.WINDOW_SERVICE) : null);
            if (windowManager == null) return 0;
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            Intrinsics.checkNotNullExpressionValue(windowMetrics, "windowManager.currentWindowMetrics");
            Rect bounds = windowMetrics.getBounds();
            Intrinsics.checkNotNullExpressionValue(bounds, "windowMetrics.bounds");
            // The bounds' width, likewise.
            return bounds.width();
        }
    }

    public final class LegacyDisplaySizer {

        public LegacyDisplaySizer() { }


        /**
         * Any exception while querying the display is printed and turned into 0, so 0 also means
         * the size could not be read.
         */
        public final int getHeight(Context context) {
            try {
                WindowManager windowManager = (WindowManager) (context != null ? context.getSystemService(Context.WINDOW_SERVICE) : null);
                if (windowManager == null) return 0;
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                // getRealSize reports the full display including areas used by system bars, in the
                // current rotation, so x and y swap when the device turns.
                display.getRealSize(point);
                return point.y;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }


        public final int getWidth(Context context) {
            try {
                WindowManager windowManager = (WindowManager) (context != null ? context.getSystemService(Context.WINDOW_SERVICE) : null);
                if (windowManager == null) return 0;
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                Display display = windowManager.getDefaultDisplay();
                Point point = new Point();
                display.getRealSize(point);
                return point.x;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

    }

    /**
     * Static entry points that forward to helper.
     */
    public static int getScreenHeight(final Context context) {
        return helper.getHeight(context);
    }

    public static int getScreenWidth(final Context context) {
        return helper.getWidth(context);
    }
}
