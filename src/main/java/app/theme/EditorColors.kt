package app.theme

import androidx.compose.ui.graphics.Color

/**
 * Colours of the lyric editor and its prompt; LyricEditorActivity hands them in (also named
 * LyricColors there).
 */
data class EditorColors(
    val background: Color,
    val primary: Color,
    val accent: Color,
    val onAccent: Color,
    val isDark: Boolean,
) {
    companion object {
        /**
         * A light set: dark grey primary on white, white on the blue accent, and isDark false.
         */
        fun default() = EditorColors(
            background = Color.White,
            primary = Color(0xFF212121),
            accent = Color(0xFF1E88E5),
            onAccent = Color.White,
            isDark = false,
        )
    }
}
