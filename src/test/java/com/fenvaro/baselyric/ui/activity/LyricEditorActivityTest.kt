/*
 * Robolectric tests drive the lyric editor's Compose screen through the real
 * LyricEditorActivity.start path. open saves the lyric with LyricFiles and lets start hand its
 * Intent to a ContextWrapper that only records it. It then closes any earlier scenario and
 * launches that Intent with ActivityScenario, so the compose rule finds one editor. fieldText
 * reads the editable text node, and back with settle drains Compose and the main looper in turn so
 * the discard prompt can appear or vanish before the next check.
 */
package com.fenvaro.baselyric.ui.activity

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.theme.EditorColors
import app.util.LyricFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LyricEditorActivityTest {
    /**
     * An empty rule launches nothing itself; it finds whatever activity ActivityScenario has put
     * on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<LyricEditorActivity>? = null

    /** Opens the editor through LyricEditorActivity.start, with [lyric] in the song's file. */
    private fun open(id: Long, lyric: String?): LyricEditorActivity {
        if (lyric != null) LyricFiles.save(context, id, lyric)
        lateinit var intent: Intent
        val caller = object : ContextWrapper(context) {
            override fun startActivity(started: Intent) {
                intent = started
            }
        }
        // start must call startActivity before returning, or reading the lateinit intent below
        // throws UninitializedPropertyAccessException.
        LyricEditorActivity.start(caller, id, EditorColors.default())
        lateinit var activity: LyricEditorActivity
        // A second open in one test closes the first editor, so the compose rule never sees two
        // text fields at once.
        scenario?.close()
        scenario = ActivityScenario.launch<LyricEditorActivity>(intent).onActivity { activity = it }
        compose.waitForIdle()
        // The file's text may not be in the field at the first idle; waitUntil fails the test
        // after its default timeout if it never matches.
        if (lyric != null) compose.waitUntil { fieldText() == lyric }
        return activity
    }

    /**
     * onNode needs exactly one node with a set-text action, so a second editable field would make
     * this throw.
     */
    private fun fieldText() =
        compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    private fun back(activity: LyricEditorActivity) {
        // The dispatcher is called on the UI thread, where its callbacks expect to run.
        compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
        settle()
    }

    /** The prompt's dialog window is shown and removed through the main looper. */
    private fun settle() {
        compose.waitForIdle()
        // Between the two Compose idles the looper runs the dialog's posted work, and the second
        // idle lets the screen catch up with it.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    @Test
    fun opensTheSongsLyricAndAnUnknownIdEmpty() {
        val activity = open(7, "first line\nsecond line")
        assertEquals("first line\nsecond line", fieldText())
        // light colours: dark icons on the transparent status bar
        assertTrue(WindowCompat.getInsetsController(activity.window, activity.window.decorView).isAppearanceLightStatusBars)
        // No file was saved for id 99, so the field opens empty.
        open(99, null)
        assertEquals("", fieldText())
    }

    @Test
    fun saveWritesTheFileRecordsAndCloses() {
        val activity = open(7, "old words")
        compose.onNode(hasSetTextAction()).performTextReplacement("new words")
        compose.onNodeWithText("Save").performClick()
        assertEquals("new words", LyricFiles.lyricFile(context, 7).readText())
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // The save also stores the text in the "lyric_table" preferences, under the id as a string
        // key.
        val table = context.getSharedPreferences("lyric_table", Context.MODE_PRIVATE)
        assertEquals("new words", table.getString("7", null))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backWithChangesAsksToDiscard() {
        val activity = open(8, "kept")
        compose.onNode(hasSetTextAction()).performTextReplacement("changed")
        compose.onNodeWithText("Save").assertExists()
        back(activity)
        compose.waitUntil { compose.onAllNodesWithText("Close without saving?").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Cancel").performClick()
        settle()
        compose.onNodeWithText("Close without saving?").assertDoesNotExist()
        // Cancel only dismisses the prompt; the editor stays open with the edit.
        assertFalse(activity.isFinishing)
        back(activity)
        compose.onNodeWithText("OK").performClick()
        settle()
        assertTrue(activity.isFinishing)
        // OK closes without writing, so the file still holds the original text.
        assertEquals("kept", LyricFiles.lyricFile(context, 8).readText())
    }

    @Test
    fun backWithoutChangesClosesAtOnce() {
        val activity = open(9, "same")
        back(activity)
        // Back with no edit finishes at once, and no prompt is ever composed.
        assertTrue(activity.isFinishing)
        compose.onNodeWithText("Close without saving?").assertDoesNotExist()
    }
}
