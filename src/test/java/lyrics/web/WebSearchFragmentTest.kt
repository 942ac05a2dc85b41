/*
 * Tests the lyric search screen under Robolectric. Each test launches the activity with a song id,
 * title and artist, then checks one of these: the search URL it loads, the progress bar, how back
 * steps through web history before finishing, that the close button finishes at once, or that
 * clipboard text is imported through a dialog. A successful import is checked in three places: the
 * lyric file, the "lyric_table" preferences keyed by the id, and the activity result.
 */
package lyrics.web

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import app.R
import app.util.LyricFiles
import com.fenvaro.baselyric.ui.activity.AllLyricActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowClipboardManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebSearchFragmentTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Runs the activity through its full lifecycle with id 5, so the import checks later read file
     * and key 5; the title and artist feed the search query asserted below.
     */
    private fun launch(): AllLyricActivity {
        val intent = Intent(context, AllLyricActivity::class.java)
            .putExtra("id", 5L).putExtra("song", "Hello").putExtra("artist", "Adele")
        return Robolectric.buildActivity(AllLyricActivity::class.java, intent).setup().get()
    }

    /**
     * Runs the tasks queued on the main looper, so posted back handling and dialog work finish
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun searchShowsProgressAndBackWalksHistoryThenCloses() {
        val activity = launch()
        val web = activity.requireViewById<WebView>(R.id.web_view)
        val progress = activity.requireViewById<View>(R.id.progress_bar)
        val shadow = shadowOf(web)
        // The query joins "lyrics", the title with ".lrc", and the artist, in that order and
        // unescaped.
        assertEquals("https://www.google.com/search?q=lyrics Hello.lrc Adele", shadow.lastLoadedUrl)
        // A progress report mid-load must show the bar, and the finished page must hide it again.
        shadow.webChromeClient.onProgressChanged(web, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        shadow.webViewClient.onPageFinished(web, shadow.lastLoadedUrl)
        assertEquals(View.GONE, progress.visibility)

        // Two entries give the web view a page to return to, so the first back press must call
        // goBack once and keep the activity; the second press is expected to finish it.
        shadow.pushEntryToHistory(shadow.lastLoadedUrl)
        shadow.pushEntryToHistory("https://lyrics.example/hello")
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aClosedSearchLeavesNoClipboardListener() {
        // The activity is built without extras and destroyed at once; afterwards the clipboard
        // shadow's static listener set, read by reflection, must be empty.
        Robolectric.buildActivity(AllLyricActivity::class.java, Intent(context, AllLyricActivity::class.java))
            .setup().destroy()
        val listeners = ShadowClipboardManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }
        assertTrue((listeners.get(null) as Collection<*>).isEmpty())
    }

    @Test
    fun closeIgnoresHistory() {
        val activity = launch()
        // One history entry would make back go back, but the close button must finish the activity
        // anyway.
        shadowOf(activity.requireViewById<WebView>(R.id.web_view)).pushEntryToHistory("https://lyrics.example/hello")
        activity.requireViewById<View>(R.id.close_button).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    /** Copies [text], imports it from the copy dialog and returns the toast shown. */
    private fun importCopied(activity: Activity, text: String): CharSequence? {
        // Setting the primary clip is what should raise the copy dialog checked on the next lines.
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(ClipData.newPlainText("lyric", text))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls up to 200 times, 10 ms apart (about 2 s of real time), idling the looper each
        // time, so work that completes off the main thread can post its toast; returns null if no
        // toast appears.
        repeat(200) {
            idle()
            ShadowToast.getTextOfLatestToast()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun importWritesStoresAndMarksChanged() {
        val activity = launch()
        assertEquals("Lyrics imported", importCopied(activity, "Hello from the other side"))
        // The file, the preferences entry and RESULT_OK all use id 5 from launch.
        assertEquals("Hello from the other side", LyricFiles.lyricFile(context, 5).readText())
        val table = context.getSharedPreferences("lyric_table", Context.MODE_PRIVATE)
        assertEquals("Hello from the other side", table.getString("5", null))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun failedImportShowsFailure() {
        // A plain file named "lyric" in filesDir is written before launch so the import cannot
        // write there; the failure toast must appear and the result stay RESULT_CANCELED.
        File(context.filesDir, "lyric").writeText("a file where the lyric folder belongs")
        val activity = launch()
        assertEquals("Could not import the lyrics", importCopied(activity, "words"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
