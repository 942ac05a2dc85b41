/*
 * Robolectric tests of ToggleFragment, hosted in a plain FragmentActivity, run over a
 * MediaStoreProvider that setUp fills with three videos. setUp also clears the app's DataStore
 * preferences, so nothing stored there by one test reaches the next. page finds the Videos or
 * Folders page among the activity's fragments and treats its root view as the list. rows reads an
 * adapter's texts by binding each position into a fresh holder, which needs no layout, while row
 * and childCount checks use laid-out children, which clicks need. idle advances the main looper
 * clock and sleeps in short rounds and returns whether its check came true, so each wait sits
 * inside an assert.
 */
package com.fenvaro.videolibrary.ui.toggle

import android.Manifest
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenvaro.video.videoplayercore.player.PlayerHelper
import com.fenvaro.video.videoplayercore.player.dataStore
import com.fenvaro.videolibrary.ui.recent.RecentDetailActivity
import kotlinx.coroutines.runBlocking
import mediastore.MediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import res.R
import runner.HostContextShadow
import viewmodel.queryVideos

@RunWith(RobolectricTestRunner::class)
class ToggleFragmentTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var activity: FragmentActivity
    private lateinit var fragment: ToggleFragment

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        runBlocking { app.dataStore.edit { it.clear() } }
        // b, a and c differ in every sort key, so each key gives its own order: durations 3000,
        // 1000, 2000, sizes 300, 500, 100, dates 20, 30, 10.
        video("/sdcard/Movies/b.mp4", 3000, 300, 20)
        video("/sdcard/Movies/a.mp4", 1000, 500, 30)
        video("/sdcard/DCIM/c.mp4", 2000, 100, 10)
    }

    private fun video(path: String, duration: Int, size: Long, date: Long) {
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DATA, path)
            put(MediaStore.Video.Media.DISPLAY_NAME, path.substringAfterLast('/'))
            put(MediaStore.Video.Media.TITLE, path.substringAfterLast('/').substringBefore('.'))
            put(MediaStore.Video.Media.DURATION, duration)
            put(MediaStore.Video.Media.SIZE, size)
            put(MediaStore.Video.Media.DATE_MODIFIED, date)
        })
        // Registers the duration with ShadowMediaPlayer so the player can prepare this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(duration, 0))
    }

    private fun open() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = ToggleFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    private fun idle(check: () -> Boolean): Boolean {
        // Up to 200 rounds of 20 ms looper time plus a 20 ms sleep, about 4 s of wall time;
        // returns false when the check never holds.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (check()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The texts a page's list shows. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<String> {
        // The unchecked cast lets createViewHolder and onBindViewHolder be called with the
        // adapter's own holder type.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Every row is built as view type 0, and its itemView must be a TextView or the cast
        // throws.
        return (0 until adapter.itemCount).map { i ->
            (adapter.createViewHolder(list, 0).also { adapter.onBindViewHolder(it, i) }.itemView as TextView).text.toString()
        }
    }

    /**
     * Index 0 takes the first VideoListFragment, and any other index takes the first
     * FolderFragment.
     */
    private fun page(index: Int): RecyclerView = activity.supportFragmentManager.fragments
        .first { if (index == 0) it is VideoListFragment else it is com.fenvaro.videolibrary.ui.folder.FolderFragment }.view as RecyclerView

    private fun videosShown() = page(0).let { rows(it) }

    private fun click(id: Int) = activity.requireViewById<View>(id).performClick()

    /** The Videos page's row showing that name. */
    private fun row(name: String) = page(0).let { list -> (0 until list.childCount).map(list::getChildAt).first { (it as TextView).text == name } }

    private fun clickDialogItem(index: Int) {
        // Idles first so the dialog opened by the last click is shown.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(dialog.listView, index, index.toLong())
    }

    @Test
    fun opensWithVideosFoldersAndPermissionBannerAndBackCloses() {
        // With only the user-selected media permission, the permission banner is visible.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        open()
        assertTrue(idle { videosShown().size == 3 })
        click(R.id.top_bar_folders)
        // The Folders page groups by parent folder with a count: Movies holds a and b, and DCIM
        // holds c.
        assertTrue(idle { rows(page(1)).toSet() == setOf("Movies (2)", "DCIM (1)") })
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.layout_permission).visibility)
        click(R.id.btn_permission)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The banner's dialog asks for READ_MEDIA_VIDEO, and sort stays disabled until it is
        // granted.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_MEDIA_VIDEO))
        val sort = activity.requireViewById<View>(R.id.top_bar_sort)
        assertFalse(sort.isEnabled)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO)
        click(R.id.btn_permission)
        // Once the permission is granted, another tap on the banner button enables sort.
        assertTrue(idle { sort.isEnabled })
        click(R.id.top_bar_back)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sortsByEachKeyAndKeepsTheChoiceAndLayout() {
        open()
        assertTrue(idle { videosShown().size == 3 })
        // Each string gives the expected first letters, top to bottom, for the dialog item of that
        // index; "acb" is rising duration (1000, 2000, 3000) and "bca" falling duration.
        val orders = listOf("abc", "cba", "cba", "abc", "acb", "bca", "cba", "abc")
        // Item 4 is chosen last, so its order, "acb", is the one the reopened fragment must
        // restore.
        for (i in listOf(0, 1, 2, 3, 5, 6, 7, 4)) {
            val order = orders[i]
            click(R.id.top_bar_sort)
            clickDialogItem(i)
            assertTrue("sort $i", idle { videosShown().joinToString("") { it.take(1) } == order })
        }
        click(R.id.top_bar_layout)
        assertTrue(idle { page(0).layoutManager is GridLayoutManager })
        open()
        // A new fragment in a new activity comes back with the last sort and the grid layout.
        assertTrue(idle { videosShown().joinToString("") { it.take(1) } == "acb" && page(0).layoutManager is GridLayoutManager })
    }

    @Test
    fun recentStripShowsLastPlayedAndLongPressOpensHistory() {
        val all = app.queryVideos(null, null)
        val helper = PlayerHelper.getInstance(app)
        helper.updateLastPlaybackTime(all.first { it.name == "a.mp4" }, 100)
        // c's later playback time, 200, puts it before a in the strip.
        helper.updateLastPlaybackTime(all.first { it.name == "c.mp4" }, 200)
        open()
        val strip = activity.requireViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(idle { rows(strip) == listOf("c.mp4", "a.mp4") })
        // The clicks below need laid-out children, not only adapter rows.
        assertTrue(idle { strip.childCount == 2 })
        strip.getChildAt(1).performClick()
        // A tap on a strip entry plays that video.
        assertEquals("a.mp4", helper.getVideo()?.name)
        strip.getChildAt(0).performLongClick()
        assertEquals(RecentDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    /** The strip marks its first of five; that mark selects nothing on the Videos page. */
    @Test
    fun recentStripMarkIsNotAVideosPageSelection() {
        video("/sdcard/Movies/d.mp4", 500, 50, 40)
        video("/sdcard/Movies/e.mp4", 500, 50, 50)
        // Each of the five videos gets a playback time, 1 to 5.
        app.queryVideos(null, null).forEachIndexed { i, v -> PlayerHelper.getInstance(app).updateLastPlaybackTime(v, i + 1L) }
        open()
        assertTrue(idle { rows(activity.requireViewById(R.id.recycler_view)).size == 5 && videosShown().size == 5 })
        click(R.id.top_bar_share)
        // Share starts nothing when the Videos page has no selection.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** After a re-sort, the row pressed is the one selected and shared. */
    @Test
    fun rowPressedAfterResortIsSelectedAndShared() {
        open()
        assertTrue(idle { videosShown().size == 3 })
        click(R.id.top_bar_sort)
        clickDialogItem(1)
        // Sort item 1 puts c.mp4 first; the wait also needs all three rows laid out.
        assertTrue(idle { page(0).childCount == 3 && (page(0).getChildAt(0) as TextView).text == "c.mp4" })
        // A long press selects the row, found by name as a.mp4 wherever the sort placed it.
        row("a.mp4").performLongClick()
        click(R.id.top_bar_share)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share is a chooser that wraps the send Intent; its streams are compared as strings
        // with a's MediaStore URI.
        assertEquals(listOf(app.queryVideos(null, null).first { it.name == "a.mp4" }.uri), send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.toString() })
    }

    /** A tap on a Videos page row plays it, so the recent strip then lists it. */
    @Test
    fun tapOnVideosPagePlaysItAndTheStripListsIt() {
        open()
        assertTrue(idle { page(0).childCount == 3 })
        row("b.mp4").performClick()
        assertEquals("b.mp4", PlayerHelper.getInstance(app).getVideo()?.name)
        // onRefresh reloads the strip after the tap, which then holds only b.mp4.
        fragment.onRefresh()
        assertTrue(idle { rows(activity.requireViewById(R.id.recycler_view)) == listOf("b.mp4") })
    }

    /** A played list goes on in AudioPlayService, whose notification shows it and whose actions move it. */
    @Test
    @Config(shadows = [HostContextShadow::class])
    fun playedListRunsInAudioPlayServiceAndItsNotificationActionsMoveIt() {
        open()
        assertTrue(idle { page(0).childCount == 3 })
        row("a.mp4").performClick()
        // The broadcast is limited to the app's own package; NEXT moves the list from a.mp4 to
        // b.mp4.
        app.sendBroadcast(Intent("com.fenvaro.videoconfig.CLICK_NOTIFICATION_NEXT").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("b.mp4", PlayerHelper.getInstance(app).getVideo()?.name)
        // single() requires exactly one posted notification.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The notification title is the video's title, "b", without the extension.
        assertEquals("b", shown.extras.getString(Notification.EXTRA_TITLE))
        // the list's last video plays to its end and stops there
        app.sendBroadcast(Intent("com.fenvaro.videoconfig.CLICK_NOTIFICATION_NEXT").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertFalse(PlayerHelper.getInstance(app).isPlaying())
        val ended = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Once playback has stopped, the notification is still posted and its second action is
        // titled Play.
        assertEquals("Play", ended.actions[1].title)
    }

    /** After the activity is recreated, Select all reaches the page the pager restored. */
    @Test
    fun selectAllReachesRestoredPageAfterRecreate() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, ToggleFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate rebuilds the activity, and activity is reassigned so the helpers look in the
        // new one.
        activity = controller.recreate().get()
        assertTrue(idle { videosShown().size == 3 })
        click(R.id.top_bar_select_all)
        click(R.id.top_bar_share)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // All three videos reach the share after the recreate.
        assertEquals(3, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun searchOpensSearchActivityAndFindsByName() {
        open()
        // The menu handler is called with a RoboMenuItem that carries the search id, with no menu
        // inflated.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.menu_search))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ToggleSearchActivity::class.java.name, intent.component?.className)
        val search = Robolectric.buildActivity(ToggleSearchActivity::class.java, intent).setup().get()
        search.requireViewById<TextView>(R.id.search_query).text = "a."
        // The result list is the second child of the query field's parent.
        val list = (search.requireViewById<View>(R.id.search_query).parent as android.view.ViewGroup).getChildAt(1) as RecyclerView
        // "a." matches only a.mp4 by name.
        assertTrue(idle { rows(list) == listOf("a.mp4") })
    }

    @Test
    fun selectAllThenShareSendsSelectedVideosAndCancelClearsThem() {
        open()
        assertTrue(idle { videosShown().size == 3 })
        click(R.id.top_bar_select_all)
        click(R.id.top_bar_share)
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Several selected videos go out as ACTION_SEND_MULTIPLE inside the chooser.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(3, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
        click(R.id.top_bar_cancel)
        click(R.id.top_bar_share)
        // Cancel clears the selection, so a second share starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun deleteAfterConfirmRemovesListedVideos() {
        PlayerHelper.getInstance(app).updateLastPlaybackTime(app.queryVideos(null, null).first { it.name == "a.mp4" }, 100)
        open()
        val strip = activity.requireViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(idle { rows(strip) == listOf("a.mp4") })
        val empty = activity.requireViewById<View>(R.id.empty_view)
        // The empty view is hidden while the strip has a row.
        assertEquals(View.GONE, empty.visibility)
        click(R.id.fab)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // After the confirm, the fab's delete removes only the strip's a.mp4, and the Videos page
        // drops to two rows.
        assertTrue(idle { rows(strip).isEmpty() && videosShown().size == 2 })
        assertEquals(View.VISIBLE, empty.visibility)
        // The row is gone from MediaStore as well.
        assertEquals(listOf("b.mp4", "c.mp4"), app.queryVideos(null, null).map { it.name }.sorted())
    }

    @Test
    fun pullToRefreshReloadsLists() {
        open()
        assertTrue(idle { videosShown().size == 3 })
        // d.mp4 is added after the first load, so it appears only after onRefresh reloads the
        // lists.
        video("/sdcard/DCIM/d.mp4", 500, 50, 40)
        fragment.onRefresh()
        assertTrue(idle { videosShown().size == 4 })
        click(R.id.top_bar_folders)
        // The Folders page reloads too, so DCIM now counts two.
        assertTrue(idle { rows(page(1)).contains("DCIM (2)") })
    }
}
