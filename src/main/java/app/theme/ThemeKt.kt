/*
 * Builds the app's Material 3 theme in two layers. AppThemeSurface makes the status and navigation
 * bars transparent, sets whether their icons are light or dark, and then hands off to
 * AppThemeContent. AppThemeContent picks the color scheme, wraps content in MaterialTheme with
 * AppTypography, and applies the ripple configuration. AppThemeContent can also be called on its
 * own where the window should be left unchanged.
 */
package app.theme

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalRippleConfiguration
import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/**
 * Fallback light scheme: only primary, secondary and tertiary are overridden, and every other role
 * keeps the lightColorScheme defaults.
 */
private val LightScheme: ColorScheme =
    lightColorScheme(
        primary = lightPrimary,
        secondary = lightSecondary,
        tertiary = lightTertiary,
    )

private val DarkScheme: ColorScheme =
    darkColorScheme(
        primary = darkPrimary,
        secondary = darkSecondary,
        tertiary = darkTertiary,
    )

/**
 * lightStatusBar and lightNavigationBar default to the opposite of darkTheme, which gives dark
 * icons on a light theme; each can be overridden separately.
 */
@Composable
fun AppThemeSurface(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    lightStatusBar: Boolean = !darkTheme,
    lightNavigationBar: Boolean = !darkTheme,
    content: @Composable () -> Unit,
) {
    val view = LocalView.current
    // Skipped in edit mode, where there is no Activity window to change.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window is updated again
        // whenever these flags change.
        SideEffect {
            // Requires the view's context to be the Activity itself, because the window is taken
            // from it.
            val window = (view.context as Activity).window
            window.setStatusBarColor(Color.Transparent.toArgb())
            window.setNavigationBarColor(Color.Transparent.toArgb())
            // These contrast flags exist only from API 29; turning them off keeps the system from
            // drawing a scrim behind the transparent bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = false
                window.isStatusBarContrastEnforced = false
            }
            // true asks for dark icons, which suit a light bar background.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = lightStatusBar
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = lightNavigationBar
        }
    }
    AppThemeContent(darkTheme, dynamicColor, content)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppThemeContent(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Dynamic colors need API 31. Otherwise the fixed schemes are used: with API 30, dynamicColor
    // true and darkTheme true, the result is DarkScheme.
    val colorScheme = if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && dynamicColor) {
        val context = LocalContext.current
        if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    }
    else {
        if (darkTheme) DarkScheme else LightScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = AppTypography,
    ) {
        // Supplies AppRippleConfiguration to everything inside content, under the MaterialTheme, so
        // both the color scheme and this value are visible there.
        CompositionLocalProvider(LocalRippleConfiguration provides AppRippleConfiguration) {
            content()
        }
    }
}
