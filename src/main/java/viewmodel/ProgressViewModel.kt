/*
 * Keeps the video library's lists and display settings in LiveData, all filled by load. load reads
 * the sort strings and layout mode from the preferences DataStore, queries the media store through
 * queryVideos, and splits the result into all videos and the recently played ones. Sorting,
 * refresh and delete each run load again on the IO dispatcher, so every value is posted rather
 * than set. delete keeps its Job so that canFinish can tell a single caller the delete has ended,
 * while progress and finished carry its outcome.
 */
package viewmodel

import android.app.Application
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.video.videoplayercore.player.PlayerHelper
import com.fenvaro.video.videoplayercore.player.dataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import model.Video
import permission.PermissionUtil
import java.io.File

/**
 * The video library's state: the recent strip, the Videos page with its sort, layout and selection,
 * and the progress of a running delete, which ProgressDialog follows.
 */
class ProgressViewModel(private val app: Application) : AndroidViewModel(app) {
    private val source = MutableLiveData<List<Video>>()
    private val videos = MutableLiveData<List<Video>>()
    val searchResult = MutableLiveData<List<Video>>()
    val dataLoaded = MutableLiveData<Boolean>()
    val sortOption = MutableLiveData<Pair<String, Boolean>>()
    val folderSortOption = MutableLiveData<Pair<String, Boolean>>()
    val searchState = MutableLiveData(Pair(false, ""))
    val layout = MutableLiveData<Int>()
    val pending = MutableLiveData<Boolean>()
    private val progress = MutableLiveData<Int>()
    private val finished = MutableLiveData<Boolean>()
    /**
     * On tab 0, selectedVideos uses each video's own flag; tab 3 makes load read the separate
     * sort_other key.
     */
    private var currentTab = 0
    private var permissionGranted = PermissionUtil.hasMedia(app)
    private var job: Job? = null
    var selectedFolders: Set<String> = emptySet()

    fun setCurrentTab(tab: Int) {
        currentTab = tab
    }

    /** The last played videos, latest first. */
    fun sourceLiveData(): LiveData<List<Video>> = source

    fun videos(): LiveData<List<Video>> = videos

    fun progress(): LiveData<Int> = progress

    fun finished(): LiveData<Boolean> = finished

    /** True once for a finished delete, so a result is acted on by one dialog only. */
    fun canFinish(): Boolean {
        // A null job, either never started or already claimed, gives false. A finished job is
        // cleared, so the next call also gives false.
        val done = job?.isActive == false
        if (done) job = null
        return done
    }

    fun setPending(pending: Boolean) = this.pending.postValue(pending)

    fun setPermissionGranted(granted: Boolean) {
        permissionGranted = granted
    }

    /**
     * The stored string is a field and a direction joined by a dash; the default reads as
     * date_modified descending.
     */
    suspend fun sortValue(folder: Boolean, other: Boolean): String =
        app.dataStore.data.first()[stringPreferencesKey(sortKey(folder, other))] ?: "date_modified-false"

    suspend fun sortState() = if (permissionGranted || PermissionUtil.hasMedia(app)) 0 else 1

    suspend fun layoutMode() = app.dataStore.data.first()[LAYOUT] ?: 0

    suspend fun setLayout(mode: Int) {
        app.dataStore.edit { it[LAYOUT] = mode }
        layout.postValue(mode)
        pending.postValue(false)
    }

    fun updateSort(field: String, asc: Boolean, folder: Boolean, other: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // Stored as, for example, display_name-true, which load splits back into the column
            // and ascending order.
            app.dataStore.edit { it[stringPreferencesKey(sortKey(folder, other))] = "$field-$asc" }
            load()
        }
    }

    fun refresh() {
        viewModelScope.launch(Dispatchers.IO) { load() }
    }

    /** Selected videos of the Videos page, or on the Folders page the videos of the selected folders. */
    fun selectedVideos(): List<Video> = videos.value.orEmpty().filter {
        // Off tab 0, a video counts when its file's parent directory is one of selectedFolders; a
        // path with no parent never matches.
        if (currentTab == 0) it.selected else File(it.path).parent in selectedFolders
    }

    fun search(query: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The query is a bound argument inside %…%, so an empty query matches every non-null
            // name, and a % or _ in it acts as a LIKE wildcard.
            searchResult.postValue(app.queryVideos("${MediaStore.Video.Media.DISPLAY_NAME} LIKE ?", arrayOf("%$query%")))
        }
    }

    /** Deletes the listed videos from the media store, reporting progress, then reloads. */
    fun delete() {
        // The items are the recent list as it stands now, captured before the coroutine starts.
        val items = source.value.orEmpty()
        // finished is posted true only when the job completes without an exception, and false on
        // failure or cancellation.
        job = viewModelScope.launch(Dispatchers.IO) {
            items.forEachIndexed { i, video ->
                app.contentResolver.delete(Uri.parse(video.uri), null, null)
                // Integer percent of items done: with 3 items this posts 33, 66 and 100. An empty
                // list never enters the loop, so there is no division by zero.
                progress.postValue((i + 1) * 100 / items.size)
            }
            load()
        }.apply { invokeOnCompletion { finished.postValue(it == null) } }
    }

    private suspend fun load() {
        val sort = sortValue(false, currentTab == 3).split("-")
        val folderSort = sortValue(true, false).split("-")
        // With the default sort this orders by date_modified DESC. The direction goes through
        // toBoolean, so anything but true means descending.
        val all = app.queryVideos(null, null, "${column(sort[0])} ${if (sort[1].toBoolean()) "ASC" else "DESC"}")
        val times = PlayerHelper.getInstance(app).lastPlaybackTimes()
        // Keeps only videos with a recorded playback time, copied into new objects and ordered by
        // newest playback first.
        source.postValue(all.filter { it.id in times }.map { it.copy() }.sortedByDescending { times[it.id] })
        videos.postValue(all)
        sortOption.postValue(Pair(sort[0], sort[1].toBoolean()))
        folderSortOption.postValue(Pair(folderSort[0], folderSort[1].toBoolean()))
        layout.postValue(layoutMode())
        pending.postValue(false)
        dataLoaded.postValue(true)
    }

    /**
     * A folder sort takes precedence over other; the video sort key is used only when both are
     * false.
     */
    private fun sortKey(folder: Boolean, other: Boolean) = if (folder) "sort_folder" else if (other) "sort_other" else "sort_video"

    /**
     * Fields other than display_name and size reach the query unchanged, so the stored field must
     * already be a column name.
     */
    private fun column(field: String) = if (field == "display_name") MediaStore.Video.Media.DISPLAY_NAME
        else if (field == "size") MediaStore.Video.Media.SIZE else field

    companion object {
        private val LAYOUT = intPreferencesKey("layout_mode")
    }
}

/** Videos from the media store, with the given selection and sort order. */
fun Context.queryVideos(selection: String?, args: Array<String>?, order: String? = null): List<Video> {
    val list = ArrayList<Video>()
    val base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    contentResolver.query(base, arrayOf(MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION),
        selection, args, order)?.use { c ->
        while (c.moveToNext()) {
            // The content uri is the base uri with the row id appended, e.g. /42 for id 42; it
            // fills both uri positions of Video.
            val uri = ContentUris.withAppendedId(base, c.getLong(0)).toString()
            val name = c.getString(1) ?: ""
            // A missing title falls back to the display name. The duration column, in
            // milliseconds, becomes whole seconds, so 2500 gives 2.
            list.add(Video(c.getLong(0), name, c.getString(2) ?: name, name, c.getString(3) ?: "", uri, uri, c.getInt(4) / 1000))
        }
    }
    return list
}
