/*
 * Fixed light and dark colour pairs for the app theme, plus material3's default typography and
 * ripple settings.
 */
package app.theme

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color

val lightPrimary = Color(0xFF1E88E5)
val lightSecondary = Color(0xFF546E7A)
val lightTertiary = Color(0xFF8E24AA)
val darkPrimary = Color(0xFF90CAF9)
val darkSecondary = Color(0xFFB0BEC5)
val darkTertiary = Color(0xFFCE93D8)

/**
 * Typography() with no arguments is material3's default type scale.
 */
val AppTypography = Typography()

/** The ripple that AppThemeContent provides to its content. */
@OptIn(ExperimentalMaterial3Api::class)
val AppRippleConfiguration = RippleConfiguration()
