/*
 * Opens the lyric editor screen for one track. start keeps the colors in a companion field and
 * puts only the music id into the Intent. onCreate reads both back and shows EditorContent inside
 * AppThemeSurface.
 */
package com.fenvaro.baselyric.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import app.dialog.EditorContent
import app.theme.AppThemeSurface
import app.theme.EditorColors as LyricColors

/**
 * 歌词编辑界面
 *
 * 启动方式：
 * LyricEditorActivity.start(context, musicId, colors)
 */
class LyricEditorActivity : ComponentActivity() {

    companion object {
        /**
         * LyricEditor 使用的颜色配置
         */
        private var colors: LyricColors? = null

        /**
         * The colors live in a static field shared by every instance, and each call replaces the
         * previous value.
         */
        fun start(context: Context, musicId: Long, colors: LyricColors) {
            LyricEditorActivity.colors = colors
            context.startActivity(Intent(context, LyricEditorActivity::class.java).apply {
                putExtra("musicId", musicId)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gives -1 when the extra is missing.
        val musicId = intent.getLongExtra("musicId", -1)

        enableEdgeToEdge()

        setContent {
            // Falls back to the default colors when the field is null, for example after the
            // process was restarted.
            val colors = colors ?: LyricColors.default()
            // Bar icon appearance follows colors.isDark, not the system dark mode setting.
            AppThemeSurface(
                darkTheme = colors.isDark
            ) {
                EditorContent(
                    songId = musicId,
                    colors = colors,
                )
            }
        }
    }
}
