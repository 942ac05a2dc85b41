/*
 * Robolectric tests of FileOperateUtils and SAFUtils read the outcome only through the listener,
 * which adds one line to results per callback. On success the line holds the operation, "ok" and
 * each FileBean's id, title and display name. Either error overload adds the operation with
 * "error", and the list form also adds the list size. awaitResult gives background work time to
 * post its callback to the main looper, and each test compares the whole list, so the order of
 * callbacks is checked too.
 */
package com.fenvaro.video.videoutils

import android.app.PendingIntent
import android.content.ContentValues
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.enum_.OperateModeEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener
import java.io.File
import mediastore.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileOperateUtilsTest {
    private val results = mutableListOf<String>()
    private val listener = object : OnOperateListener {
        override fun onOperateSuccess(operate: OperateEnum, fileBeans: MutableList<FileBean>) {
            // joinToString separates beans with ", "; an empty list leaves "RENAME ok " with its
            // trailing space.
            results += "$operate ok " + fileBeans.joinToString { "${it.id} ${it.title} ${it.displayName}" }
        }
        override fun onOperateError(operate: OperateEnum, e: Exception, intent: PendingIntent?, fileBeans: MutableList<FileBean>?) {
            results += "$operate error"
        }
        override fun onOperateError(operate: OperateEnum, fileBeans: MutableList<FileBean>) {
            results += "$operate error ${fileBeans.size}"
        }
    }

    private fun awaitResult(count: Int = 1) {
        // Up to 100 rounds of 20 ms, about 2 s; on timeout it returns quietly, and the following
        // assert reports what did arrive.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            // Returns as soon as count results are in, so a test can wait for a second callback
            // with count 2.
            if (results.size >= count) return
            Thread.sleep(20)
        }
    }

    /** Renaming a video changes its MediaStore name and reports the new title and display name. */
    @Test
    fun renameVideoUpdatesMediaStoreAndReports() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Only the file path is stored; the rename supplies the new name.
        val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Video.Media.DATA, "/sdcard/Movies/old.mp4") })!!
        // The new row's id is the last segment of its content URI.
        val id = uri.lastPathSegment!!.toLong()

        // With new title "new", old title "old" and extension "mp4", the reported and stored
        // display name is "new.mp4".
        FileOperateUtils.rename(context, OperateModeEnum.VIDEO, id, "/sdcard/Movies", "new", "old", "mp4", listener)
        awaitResult()

        assertEquals(listOf("RENAME ok $id new new.mp4"), results)
        context.contentResolver.query(uri, arrayOf(MediaStore.Video.Media.DISPLAY_NAME), null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("new.mp4", it.getString(0))
        }
    }

    /** Deleting nothing reports an error with an empty list; a missing title fails the rename. */
    @Test
    fun emptyDeleteAndMissingTitleReportErrors() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // An empty delete list comes back through the list error overload, with size 0.
        FileOperateUtils.delete(context, OperateModeEnum.VIDEO, mutableListOf(), listener)
        awaitResult()
        // An empty new title comes back through the exception error overload.
        FileOperateUtils.rename(context, OperateModeEnum.VIDEO, 1L, "/sdcard/Movies", "", "old", "mp4", listener)
        // Waits for two results in total, the delete's and the rename's.
        awaitResult(2)
        assertEquals(listOf("DELETE error 0", "RENAME error"), results)
    }

    /** An empty folder is renamed on disk and reported; no scan is awaited. */
    @Test
    fun emptyFolderRenameReports() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        val old = File(activity.filesDir, "old").apply { mkdirs() }
        // The Fragment form of rename, in FOLDER mode, renames the directory at old.path to "new"
        // beside it.
        FileOperateUtils.rename(fragment, OperateModeEnum.FOLDER, 0L, old.path, "new", listener)
        awaitResult()
        assertEquals(listOf("RENAME ok "), results)
        assertTrue(File(activity.filesDir, "new").isDirectory)
    }

    /** A copy whose source cannot be read reaches the listener as an error. */
    @Test
    fun unreadableCopySourceReportsError() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The decrypt call reports under the ENCRYPTED operation.
        FileOperateUtils.decrypt(app, OperateModeEnum.VIDEO, "file:///sdcard/none.mp4", "/sdcard/none.mp4", 10L, null, listener)
        awaitResult()
        assertEquals(listOf("ENCRYPTED error"), results)
    }

    /** Before the card path is known a permission check answers no, and a move on API 30+ answers false. */
    @Test
    fun safCallsAnswerBeforeInitAndOnNewApis() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertFalse(SAFUtils.hasSafPermission("/storage/AB12-34CD/a.mp4", context))
        // moveTo answers through its callback, which adds "moved" and the result.
        SAFUtils.moveTo(context, listOf("/storage/AB12-34CD/a.mp4"), mutableListOf("/storage/AB12-34CD"), "/storage/AB12-34CD/b") { results += "moved $it" }
        awaitResult()
        assertEquals(listOf("moved false"), results)
    }
}
