/*
 * Robolectric tests for the video screens' panels. The action and menu sheets must report each
 * click to a listener, and the playlist panel must show the queue and mark the playing item.
 * ProgressDialog must follow a ProgressViewModel delete to its result, notification broadcasts
 * must steer AudioPlayService through PlayerHelper, and SystemBarUtils must set the status bar.
 * Work that runs off the main thread is awaited with idle, which advances the looper and sleeps
 * until a check holds.
 */
package app.video

import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.playlist.PlaylistDialogFragment
import app.video.sheet.VideoActionSheet
import app.video.sheet.VideoMenuSheet
import com.fenvaro.video.systembarutils.SystemBarUtils
import com.fenvaro.video.videoplayercore.player.PlayerHelper
import com.fenvaro.video.videoplayercore.player.dataStore
import com.fenvaro.video.videoplayercore.service.AudioPlayService
import kotlinx.coroutines.runBlocking
import mediastore.MediaStoreProvider
import model.Video
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import playlist.Playlist
import res.R
import ui.progress.ProgressDialog
import ui.progress.ResultCallback
import viewmodel.ProgressViewModel
import viewmodel.ViewModelFactory
import viewmodel.queryVideos
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VideoPanelsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var activity: FragmentActivity
    /**
     * Three videos with ids 1 to 3, paths under /sdcard/Movies, and a last argument of 2, which
     * the playlist panel shows as 0:02.
     */
    private val videos = (1..3L).map { Video(it, "v$it.mp4", "v$it", "v$it.mp4", "/sdcard/Movies/v$it.mp4", "content://media/external/video/media/$it", "", 2) }

    /**
     * Hosts the sheets and records each playlist item click the panel reports.
     */
    class Host : FragmentActivity(), PlaylistDialogFragment.OnPlayListListener {
        val clicks = mutableListOf<Int>()
        override fun onPlaylistItemClick(position: Int) { clicks += position }
        override fun onPlaylistItemMoreClick(position: Int) {}
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Host::class.java).setup().get()
        // Clears saved preferences so a sort or layout stored by one test doesn't reach the next.
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    private fun idle(check: () -> Boolean = { true }): Boolean {
        // Runs up to 200 rounds of 20 ms on the shadow clock plus 20 ms of real sleep, so
        // coroutines on IO threads can post back. That is at most about 4 s of real sleep, and it
        // returns false if check never holds.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (check()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * A dynamic proxy of interface T that records the name of each method called on it and returns
     * null. This suits only methods returning nothing or an object; a primitive return would
     * throw.
     */
    private inline fun <reified T> recorder(calls: MutableList<String>) = Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> calls.add(method.name); null } as T

    @Test
    fun sheetsReportEachActionAndMenuHidesRename() {
        val calls = mutableListOf<String>()
        val actions = mapOf(R.id.action_play to "onPlay", R.id.tv_edit to "onEdit", R.id.tv_cast to "onCast",
            R.id.action_favourite to "onFavourite", R.id.action_download to "onDownload", R.id.action_copy_link to "onCopyLink",
            R.id.tv_rename to "onRename", R.id.action_add_to_playlist to "onAddToPlaylist", R.id.tv_share to "onShare",
            R.id.action_info to "onInfo", R.id.action_delete to "onDelete")
        for ((id, name) in actions) {
            val sheet = VideoActionSheet.newInstance(videos[0], 0)
            sheet.setListener(recorder(calls))
            sheet.show(activity.supportFragmentManager, null)
            idle()
            // Each click must record the matching listener method and dismiss the sheet, so a new
            // sheet is shown for each action.
            sheet.requireView().requireViewById<View>(id).performClick()
            idle()
            assertEquals(name, calls.removeLast())
            assertFalse(sheet.isAdded)
        }
        // Registers the media store provider under the media authority and inserts one 2000 ms
        // video, so queryVideos yields a real row for the menu sheet.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DATA, videos[0].path)
            put(MediaStore.Video.Media.DURATION, 2000)
        })
        val menus = mapOf(R.id.item_primary to "onPrimary", R.id.item_delete to "onDelete", R.id.item_details to "onDetails", R.id.tv_cancel to "onCancel")
        for ((id, name) in menus) {
            val sheet = VideoMenuSheet.newInstance(app.queryVideos(null, null)[0])
            sheet.setListener(recorder(calls))
            sheet.show(activity.supportFragmentManager, null)
            idle()
            assertEquals(View.GONE, sheet.requireView().requireViewById<View>(R.id.tv_rename).visibility)
            // The menu sheet hides rename and shows the 2000 ms duration as 2 seconds, after
            // queryVideos divides it by 1000.
            assertEquals("2 seconds", sheet.requireView().requireViewById<TextView>(R.id.tv_details).text)
            sheet.requireView().requireViewById<View>(id).performClick()
            idle()
            assertEquals(name, calls.removeLast())
        }
    }

    @Test
    fun playlistPanelListsQueueMarksPlayingAndReportsChoice() {
        // Playing from index 1 makes the second row the playing one, drawn in the
        // playlist_selected colour.
        PlayerHelper.getInstance(app).play(Playlist(videos, 1))
        PlaylistDialogFragment.newInstance(false).show(activity.supportFragmentManager, null)
        idle()
        val panel = activity.supportFragmentManager.fragments.last() as PlaylistDialogFragment
        val list = panel.requireView().requireViewById<RecyclerView>(R.id.rv_playlist)
        // Rows may appear only after later looper passes, so the test waits for all three.
        assertTrue(idle { list.childCount == 3 })
        assertEquals("3 videos", panel.requireView().requireViewById<TextView>(R.id.tv_video_count).text)
        val playing = list.getChildAt(1).requireViewById<TextView>(R.id.tv_title)
        assertEquals(ContextCompat.getColor(app, R.color.playlist_selected), playing.currentTextColor)
        assertEquals("0:02", list.getChildAt(1).requireViewById<TextView>(R.id.tv_duration).text)
        list.getChildAt(2).performClick()
        // Clicking the third row reports position 2 to the host.
        assertEquals(listOf(2), (activity as Host).clicks)
    }

    @Test
    fun progressDialogFollowsDeleteFinishesAndCancels() {
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Video.Media.DATA, videos[0].path)
        })
        // source keeps only videos with a recorded playback time, so the test then waits for
        // exactly one recent entry.
        PlayerHelper.getInstance(app).updateLastPlaybackTime(videos[0], 1)
        val viewModel = ViewModelProvider(activity, ViewModelFactory(app))[ProgressViewModel::class.java]
        viewModel.refresh()
        assertTrue(idle { viewModel.sourceLiveData().value?.size == 1 })
        val results = mutableListOf<Int>()
        val callback = object : ResultCallback { override fun onResult(result: Int) { results += result } }
        val dialog = ProgressDialog.newInstance("Deleting").addCallback(callback)
        dialog.show(activity.supportFragmentManager, null)
        idle()
        val percent = dialog.requireView().requireViewById<TextView>(R.id.percent_text)
        // delete works on the recent list; with one item, the only progress posted is (0 + 1) *
        // 100 / 1 = 100, shown as 100%.
        viewModel.delete()
        // A finished delete gives the callback android.R.string.ok and dismisses the dialog.
        assertTrue(idle { results == listOf(android.R.string.ok) })
        assertEquals("100%", percent.text.toString())
        assertFalse(dialog.isAdded)
        val second = ProgressDialog.newInstance("Deleting").addCallback(callback)
        second.show(activity.supportFragmentManager, null)
        idle()
        // Cancel gives android.R.string.cancel to the same callback and dismisses the second
        // dialog.
        second.requireView().requireViewById<View>(R.id.cancel_button).performClick()
        idle()
        assertEquals(listOf(android.R.string.ok, android.R.string.cancel), results)
        assertFalse(second.isAdded)
    }

    @Test
    fun notificationActionsReachAudioPlayService() {
        // Registers each path with Robolectric's media player shadow as 1000 ms long with no
        // preparation delay, so the service's player can prepare them.
        videos.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(1000, 0)) }
        val helper = PlayerHelper.getInstance(app)
        helper.play(Playlist(videos.map { it.copy() }, 0))
        val service = Robolectric.buildService(AudioPlayService::class.java).create().startCommand(0, 1).get()
        fun send(action: String, extras: Intent.() -> Unit = {}) {
            // Each action gets the shared prefix and goes only to this app's package; idling lets
            // the receiver run before the next assertion.
            app.sendBroadcast(Intent("com.fenvaro.videoconfig.$action").setPackage(app.packageName).apply(extras))
            idle()
        }
        send("CLICK_NOTIFICATION_NEXT")
        assertEquals(1, helper.playPosition)
        send("CLICK_NOTIFICATION_PREV")
        assertEquals(0, helper.playPosition)
        send("CLICK_NOTIFICATION_PAUSE")
        assertFalse(helper.isPlaying())
        send("CLICK_NOTIFICATION_START_OR_RESUME")
        assertTrue(helper.isPlaying())
        // Rename carries the video and the new name as extras, and it is expected to change the
        // current video's title.
        send("MSG_VIDEO_RENAME") { putExtra("video", videos[0]); putExtra("name", "renamed") }
        assertEquals("renamed", helper.getVideo()?.title)
        // Exit must leave audio play, stop playback and make the service stop itself.
        send("MSG_EXIT_AUDIO_PLAY")
        assertFalse(helper.isAudioPlay())
        assertFalse(helper.isPlaying())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** A status bar color and light icons asked of setStatusBar stay in force. */
    @Test
    fun setStatusBarKeepsColorAndLightIcons() {
        val window = activity.window
        SystemBarUtils.setStatusBar(window, isLight = true, statusColor = 0xFF112233.toInt())
        assertEquals(0xFF112233.toInt(), window.statusBarColor)
        // The translucent status flag must be clear and the light status bar flag must be set.
        assertEquals(0, window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }
}
