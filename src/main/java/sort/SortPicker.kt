/*
 * Builds a single-choice sort dialog and hands the picked key and direction to a callback.
 * createPicker puts the tab, current key and direction into the arguments and sets the callback on
 * the instance before showing. onCreateDialog reads these back to choose the key list and
 * preselect the current row.
 */
package sort

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import res.R

/** Sort choices of a library page: each key ascending then descending; tab 1 is the Folders page. */
class SortPicker : DialogFragment() {
    private var callback: SortCallback<Pair<String, Boolean>>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val folder = args.getInt("tab") == 1
        val keys = if (folder) FOLDER_KEYS else VIDEO_KEYS
        val labels = resources.getStringArray(if (folder) R.array.sort_folder_labels else R.array.sort_video_labels)
        // There are two rows per key, ascending first. Field duration with asc false on the video
        // list gives 2 * 2 + 1 = 5, and the click handler maps row 5 back to keys[2] with 5 % 2 =
        // 1, which is descending.
        val checked = keys.indexOf(args.getString("field")) * 2 + if (args.getBoolean("asc")) 0 else 1
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(labels, checked) { _, which ->
                callback?.onResult(Pair(keys[which / 2], which % 2 == 0))
                dismiss()
            }
            .create()
    }

    companion object {
        private val VIDEO_KEYS = listOf("display_name", "date_modified", "duration", "size")
        private val FOLDER_KEYS = listOf("folder_name", "date_modified", "video_count", "size")

        fun createPicker(manager: FragmentManager, tab: Int, field: String, asc: Boolean, callback: SortCallback<Pair<String, Boolean>>) {
            SortPicker().apply {
                arguments = bundleOf("tab" to tab, "field" to field, "asc" to asc)
                this.callback = callback
            }.show(manager, "SortPicker")
        }
    }
}
