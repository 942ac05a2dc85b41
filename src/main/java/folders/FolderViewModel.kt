/*
 * Groups the device's videos by the folder that holds each file, and publishes the folders in a
 * chosen order. load queries the media store on the IO dispatcher. For each folder it adds up the
 * sizes and keeps the latest modified time. It then sorts the folders and posts the list and the
 * folder count to LiveData observers. FolderViewModelFactory lets a ViewModelProvider build the
 * model with the Application.
 */
package folders

import android.app.Application
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/** A folder holding videos, with their count, total size and latest change. */
class Folder(val name: String, val path: String, var count: Int = 0, var size: Long = 0, var date: Long = 0) {
    var selected = false
}

/** The Folders page: the media store's videos grouped by folder, sorted by the chosen key. */
class FolderViewModel(application: Application) : AndroidViewModel(application) {
    val folders = MutableLiveData<List<Folder>>()
    val count = MutableLiveData<Int>()

    /**
     * sort is (key, ascending). The key is video_count, size, date_modified, or anything else for
     * name. True keeps the ascending order and false reverses it.
     */
    fun load(sort: Pair<String, Boolean>) {
        viewModelScope.launch(Dispatchers.IO) {
            val map = LinkedHashMap<String, Folder>()
            getApplication<Application>().contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED),
                null, null, null)?.use { c ->
                while (c.moveToNext()) {
                    // A row with no path, or whose path has no parent, falls into a folder with an
                    // empty path.
                    val dir = File(c.getString(0) ?: "").parentFile ?: File("")
                    // Folders are keyed by full path, so two folders of the same name in different
                    // places stay apart.
                    val folder = map.getOrPut(dir.path) { Folder(dir.name, dir.path) }
                    folder.count++
                    folder.size += c.getLong(1)
                    folder.date = maxOf(folder.date, c.getLong(2))
                }
            }
            val list = when (sort.first) {
                "video_count" -> map.values.sortedBy { it.count }
                "size" -> map.values.sortedBy { it.size }
                "date_modified" -> map.values.sortedBy { it.date }
                else -> map.values.sortedBy { it.name.lowercase() }
            }
            folders.postValue(if (sort.second) list else list.reversed())
            // The count is folders, not videos: 12 videos in 3 folders posts 3.
            count.postValue(list.size)
        }
    }
}

class FolderViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = FolderViewModel(application) as T
}
