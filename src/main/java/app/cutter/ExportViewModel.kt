package app.cutter

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Job

// Export state shared by the cutter: progress in percent (-1 when the export failed) and done.
open class ExportViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Values follow ExportListener: 0 to 100, or -1 on failure.
     */
    val progressLive = MutableLiveData<Int>()
    val doneLive = MutableLiveData<Boolean>()
    /**
     * Null until an export is started. The view model outlives configuration changes, so the job
     * does too.
     */
    var exportJob: Job? = null
}
