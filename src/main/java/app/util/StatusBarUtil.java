/*
 * Makes an Activity draw edge to edge behind transparent status and navigation bars with light
 * icons. setTransparent works in a fixed order: extra layout flags for one brand, then decor
 * fitting switched off and icon appearance set, then either transparent bar colors or, for one
 * specific device model, translucent window flags.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.internal.Intrinsics;

public abstract class StatusBarUtil {
    public static final StatusBarHelper helper = new StatusBarHelper();

    public static final class StatusBarHelper {

        /**
         * Null-safe comparison of the build model against one fixed model string.
         */
        private boolean isSpecialModel() {
            return Intrinsics.areEqual("SCL-TL00H", Build.MODEL);
        }

        private boolean isRedmi()
        {
            return Intrinsics.areEqual(Build.BRAND, "Redmi");
        }

        public final void setTransparent(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Window window = activity.getWindow();
            if (isRedmi()) {
                View decor = window.getDecorView();
                // For the brand isRedmi matches, the older layout flags are set as well, so the
                // layout extends under the status and navigation bars.
                decor.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Let the content draw behind the system bars
            WindowCompat.setDecorFitsSystemWindows(window, false);

            // False in both appearance calls requests light bar icons, suited to dark content
            // drawn behind the bars.
            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            if (insetsController != null) {
                insetsController.setAppearanceLightStatusBars(false);
            }
            if (insetsController != null) {
                insetsController.setAppearanceLightNavigationBars(false);
            }

            if (!isSpecialModel()) {
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);

                // From API 29 the system may add a contrast scrim behind transparent bars;
                // disabling enforcement keeps both bars fully clear.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.setNavigationBarContrastEnforced(false);
                    window.setStatusBarContrastEnforced(false);
                }
            } else {
                // This model falls back to translucent system bars
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    public static void setTransparent(Activity activity) {
        helper.setTransparent(activity);
    }
}
