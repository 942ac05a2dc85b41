/*
 * Stateless helpers that change and query an Android window's status and navigation bars: their
 * colors, light or dark icon appearance, visibility, display-cutout layout and pixel heights. Most
 * methods take a nullable FragmentActivity and do nothing when it is null, and every color write
 * is skipped when the color is 0. Showing and hiding bars goes through the AndroidX insets
 * controller. The full-screen, hideStatusBar(window), hideStatusBarAndNavigationBar and
 * setStatusBar(window) paths instead write legacy systemUiVisibility bits and window flags
 * directly. Composite calls such as changeFullScreenWindow and setStatusBar(activity, …) only
 * delegate to the single-purpose methods, which hold the actual window writes.
 */
package com.fenvaro.video.systembarutils

import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity

/**
 * A Kotlin object with no fields, so nothing is remembered between calls; callers pass the window,
 * activity or context each time.
 */
object SystemBarUtils {

    /**
     * Chooses between the two cutout setups. True runs showFullScreenWindow (short-edges mode, no
     * layout limits), and false runs hideFullScreenWindow, which undoes both settings. The colors
     * pass through unchanged, and either branch does nothing below Android P.
     */
    fun changeFullScreenWindow(
        activity: FragmentActivity?,
        isFull: Boolean = false,
        @ColorInt statusColor: Int = 0,
        @ColorInt navigationBarColor: Int = 0
    ) {
        if (isFull) {
            showFullScreenWindow(activity, statusColor, navigationBarColor)
        } else {
            hideFullScreenWindow(activity, statusColor, navigationBarColor)
        }
    }

    /**
     * Starts from the framework bool resource config_showNavigationBar, keeping false when the
     * identifier lookup returns 0. The qemu.hw.mainkeys system property then overrides it: "1"
     * gives false, "0" gives true, and any other value keeps the resource result. Nothing here
     * checks whether the bar is currently on screen; isVisibleNavigationBar reads that.
     */
    fun checkDeviceHasNavigationBar(context: Context): Boolean {
        var hasNavigationBar = false
        var res = context.resources
        val resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android")
        if (resourceId > 0) {
            hasNavigationBar = res.getBoolean(resourceId)
        }
        // SystemProperties is a hidden platform class, so it is reached by reflection. Any
        // failure, including a null result failing the String cast, is swallowed and the resource
        // value is returned.
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getProperty = systemPropertiesClass.getMethod("get", String::class.java)
            val navBarOverride = getProperty.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
            if ("1" == navBarOverride) {
                hasNavigationBar = false
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true
            }
        } catch (e: Exception) {
        }
        return hasNavigationBar
    }

    /**
     * On Android P and up, clears FLAG_LAYOUT_NO_LIMITS and puts the cutout mode back to default.
     * The fetched LayoutParams are assigned back to window.attributes, because editing the object
     * alone does not reapply it to the window.
     */
    fun hideFullScreenWindow(
        activity: FragmentActivity?,
        @ColorInt statusColor: Int = 0,
        @ColorInt navigationBarColor: Int = 0
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            val lp: WindowManager.LayoutParams = activity.window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.
                LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            activity.window.attributes = lp

            // These color writes sit inside the version check, so below P the colors are ignored
            // as well.
            if (statusColor != 0) activity.window.statusBarColor = statusColor
            if (navigationBarColor != 0) activity.window.navigationBarColor =
                navigationBarColor
        }
    }

    /**
     * Hides only the navigation bar. With BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, a swipe shows it
     * temporarily over the content instead of restoring it for good.
     */
    fun hideNavigationBar(activity: FragmentActivity?) {
        hideSystemBar(activity, WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            WindowInsetsCompat.Type.navigationBars())
    }

    /**
     * Unlike the activity overload, this needs a non-null Window and hides the status bar twice:
     * through legacy flags and through the AndroidX controller. The content is laid out under the
     * navigation bar, but that bar stays visible because SYSTEM_UI_FLAG_HIDE_NAVIGATION is not
     * set.
     */
    fun hideStatusBar(
        window: Window,
        @ColorInt statusBarColor: Int = 0,
        @ColorInt navigationBarColor: Int = 0
    ) {
        // Plain assignment replaces the whole visibility value, so a light-status-bar bit set
        // earlier is dropped.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the
        // window draw the colors assigned below.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        if (statusBarColor != 0) window.statusBarColor = statusBarColor
        if (navigationBarColor != 0) window.navigationBarColor = navigationBarColor

        // The controller may be null; the safe call then skips the hide, leaving only the legacy
        // flags above in effect.
        val controller = ViewCompat.getWindowInsetsController(window.decorView)
        controller?.hide(WindowInsetsCompat.Type.statusBars())
    }

    /**
     * Uses the same flag set as hideStatusBar(window) plus SYSTEM_UI_FLAG_HIDE_NAVIGATION, so both
     * bars hide with a sticky immersive reveal. No insets controller is used.
     */
    fun hideStatusBarAndNavigationBar(
        activity: FragmentActivity?,
        @ColorInt statusBarColor: Int = 0,
        @ColorInt navigationBarColor: Int = 0
    ) {
        if (activity != null) {
            activity.window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            activity.window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )

            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // This runs after the clear above, so without a status bar color the status bar ends
            // up translucent while the navigation bar does not.
            if (statusBarColor == 0) activity.window.addFlags(
                WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS
            )

            if (statusBarColor != 0) activity.window.statusBarColor = statusBarColor
            if (navigationBarColor != 0) {
                activity.window.navigationBarColor = navigationBarColor
            }
        }
    }

    /**
     * Generic worker behind the activity hide overloads. Behavior is set before hide so that it
     * governs how the just-hidden bars come back. hideTypes is a WindowInsetsCompat.Type bitmask;
     * for example, systemBars() covers both bars. A null activity, window or controller makes the
     * call a no-op.
     */
    fun hideSystemBar(
        activity: FragmentActivity?,
        behavior: Int,
        hideTypes: Int
    ) {
        activity?.let { _activity ->
            _activity.window?.let { window ->
                val controller = ViewCompat.getWindowInsetsController(window.decorView)
                controller?.systemBarsBehavior = behavior
                controller?.hide(hideTypes)
            }
        }
    }

    /**
     * Despite its name, isLight sets the icon appearance of both the status and navigation bars
     * through the AndroidX controller. isEnforce only takes effect from Android Q, where it
     * toggles the system contrast scrim behind both bars.
     */
    fun setLightStatusBar(
        activity: FragmentActivity?,
        isLight: Boolean = false,
        isEnforce: Boolean = false
    ) {
        activity?.let { _activity ->
            _activity.window?.let { window ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.isStatusBarContrastEnforced = isEnforce
                    window.isNavigationBarContrastEnforced = isEnforce
                }
            }
            // This runs on every API level, independent of the Q check above.
            WindowCompat.getInsetsController(
                _activity.window,
                _activity.window.decorView
            )?.also { controller ->
                controller.isAppearanceLightStatusBars = isLight
                controller.isAppearanceLightNavigationBars = isLight
            }
        }
    }

    /**
     * Returns false when root insets are null, as they are before the view is attached, so false
     * does not tell a hidden bar from an unattached view.
     */
    fun isVisibleNavigationBar(view: View): Boolean {
        val insets = ViewCompat.getRootWindowInsets(view)
        return insets?.isVisible(WindowInsetsCompat.Type.navigationBars())
            ?: false
    }

    /**
     * Same as isVisibleNavigationBar but checks statusBars(), with the same false result before
     * attachment.
     */
    fun isVisibleStatusBar(view: View): Boolean {
        val insets = ViewCompat.getRootWindowInsets(view)
        return insets?.isVisible(WindowInsetsCompat.Type.statusBars())
            ?: false
    }

    /**
     * Reads the framework dimen navigation_bar_height, converted to pixels for the current
     * density. It reports the configured size whether or not the bar is shown, unlike
     * navigationBarHeight(window), which reads the live insets.
     */
    fun navigationBarHeight(context: Context): Int {
        val resources = context.resources
        return resources.getDimensionPixelSize(
            resources.getIdentifier(
                "navigation_bar_height",
                "dimen", "android"
            )
        )
    }

    /**
     * A color of 0 is skipped, so fully transparent (0x00000000) cannot be set through this
     * method, nor through any other color parameter in this object.
     */
    fun setNavigationBarColor(
        activity: FragmentActivity?,
        @ColorInt navigationBarColor: Int = 0
    ) {
        if (activity != null && navigationBarColor != 0) {
            activity.window?.navigationBarColor = navigationBarColor
        }
    }

    /**
     *
     * @param window Window?
     * @param isLight Boolean
     * @param statusColor Int
     * @param navigationBarColor Int
     * @param enforced Boolean
     */
    fun setStatusBar(
        window: Window?,
        isLight: Boolean = false,
        statusColor: Int = 0,
        navigationBarColor: Int = 0,
        enforced: Boolean = false
    ) {
        // Applies settings in this order: light status icons on R+, short-edges cutout mode on P+,
        // contrast enforcement on Q+, the two colors, and then the legacy layout flags. A null
        // window makes the whole call a no-op.
        window?.let { _window ->
            /**
             * 进行深色文字适配的部分  适配到Android11
             */
            if (isLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Uses the platform WindowInsetsController from API 30, hence the R check. It only
                // sets the light bit, so isLight false never clears a light appearance set
                // earlier.
                val controller = _window.decorView.windowInsetsController
                controller?.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                /**
                 * Lets the content extend into the display cutout area,
                 * available from Android 9 (Android P).
                 * @see WindowManager.LayoutParams.layoutInDisplayCutoutMode
                 */
                _window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }

            /**
             * Whether the system enforces contrast behind the status and navigation bars
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                _window.isStatusBarContrastEnforced = enforced
                _window.isNavigationBarContrastEnforced = enforced
            }

            // A value of 0 leaves the current color.
            if (statusColor != 0) {
                _window.statusBarColor = statusColor
            }

            if (navigationBarColor != 0) {
                _window.navigationBarColor = navigationBarColor
            }

            /**
             * 进行深色文字适配的部分
             */
            if (isLight) {
                // The assignments that follow replace this value and set the light flag again.
                _window.decorView.systemUiVisibility =
                    _window.decorView.systemUiVisibility or View
                        .SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }

            /**
             * Lay the content out behind the status bar; this replaces the
             * other flags and keeps the light status bar flag
             */
            _window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        (if (isLight) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)

            _window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            _window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        (if (isLight) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)
            _window.addFlags(
                WindowManager.LayoutParams.
                    FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
            // A translucent status bar ignores its color, so it is made translucent only when no
            // color is given.
            if (statusColor == 0) _window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * Writes only when both the activity and a nonzero color are given, and touches no flags. If
     * FLAG_TRANSLUCENT_STATUS was left on by setStatusBar(window) or hideStatusBarAndNavigationBar
     * with color 0, the new color stays hidden.
     */
    fun setStatusBarColor(
        activity: FragmentActivity?,
        @ColorInt statusBarColor: Int = 0,
    ) {
        if (activity != null && statusBarColor != 0) {
            activity.window?.statusBarColor = statusBarColor
        }
    }

    /**
     * On Android P and up, lets the window extend past the screen bounds and into short-edge
     * cutouts; hideFullScreenWindow reverses both changes. Below P, or with a null activity,
     * nothing changes, including the colors.
     */
    fun showFullScreenWindow(
        activity: FragmentActivity?,
        @ColorInt statusColor: Int = 0,
        @ColorInt navigationBarColor: Int = 0
    ) {
        if (Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.P && activity != null) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            val lp = activity.window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            activity.window.attributes = lp

            if (statusColor != 0) activity.window.statusBarColor = statusColor
            if (navigationBarColor != 0) activity.window.navigationBarColor = navigationBarColor
        }
    }

    /**
     * Sets BEHAVIOR_SHOW_BARS_BY_SWIPE before showing, replacing the transient behavior left by
     * the hide methods.
     */
    fun showNavigationBar(activity: FragmentActivity?) {
        showSystemBar(activity, WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE,
            WindowInsetsCompat.Type.navigationBars())
    }

    fun showStatusBar(activity: FragmentActivity?) {
        showSystemBar(activity, WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE,
            WindowInsetsCompat.Type.statusBars())
    }

    /**
     * Type.systemBars() includes both the status and navigation bars, so this is the inverse of
     * hideSystemBar(activity).
     */
    fun showSystemBar(activity: FragmentActivity?) {
        showSystemBar(activity, WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE,
            WindowInsetsCompat.Type.systemBars())
    }

    /**
     * Same resource lookup as navigationBarHeight(context), but for status_bar_height.
     */
    fun statusBarHeight(context: Context): Int {
        val resources = context.resources
        return resources.getDimensionPixelSize(resources.getIdentifier(
            "status_bar_height",
            "dimen", "android"
        ))
    }

    /**
     * Mirror of hideSystemBar(activity, behavior, hideTypes) that calls show instead of hide, with
     * the same null handling.
     */
    fun showSystemBar(
        activity: FragmentActivity?,
        behavior: Int,
        showTypes: Int
    ) {
        activity?.let { _activity ->
            _activity.window?.let { window ->
                val controller = ViewCompat.getWindowInsetsController(window.decorView)
                controller?.systemBarsBehavior = behavior
                controller?.show(showTypes)
            }
        }
    }

    /**
     * Returns the bottom inset of the navigation bar. It is 0 when the decor view has no insets
     * yet or the bar is hidden, and also when the bar sits on a side edge, where its size appears
     * as a left or right inset instead.
     */
    fun navigationBarHeight(window: Window): Int {
        val insets = ViewCompat.getRootWindowInsets(window.decorView)
        return insets?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
    }

    /**
     * Returns the top inset of the status bar, or 0 before attachment or while the bar is hidden.
     */
    fun statusBarHeight(window: Window): Int {
        val insets = ViewCompat.getRootWindowInsets(window.decorView)
        return insets?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
    }

    fun hideSystemBar(activity: FragmentActivity?) {
        hideSystemBar(activity, WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            WindowInsetsCompat.Type.systemBars())
    }

    /**
     * A controller-only variant: unlike hideStatusBar(window), it sets no legacy flags and no
     * colors.
     */
    fun hideStatusBar(activity: FragmentActivity?) {
        hideSystemBar(activity, WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            WindowInsetsCompat.Type.statusBars())
    }

    /**
     * Colors of 0 are skipped, but setLightStatusBar always runs. Calling with the defaults
     * therefore still sets both bars to non-light appearance and, on Q+, turns contrast
     * enforcement off. No layout flags or cutout mode are touched, unlike setStatusBar(window).
     */
    fun setStatusBar(
        activity: FragmentActivity?,
        isLight: Boolean = false,
        @ColorInt statusColor: Int = 0,
        @ColorInt navigationBarColor: Int = 0,
        isEnforce: Boolean = false
    ) {
        setStatusBarColor(activity, statusColor)
        setNavigationBarColor(activity, navigationBarColor)
        setLightStatusBar(activity, isLight, isEnforce)
    }
}
