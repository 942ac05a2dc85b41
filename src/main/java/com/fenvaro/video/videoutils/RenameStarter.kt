/*
 * Renames a file through SAFUtils once the SAF permission check lets the block run, then reports
 * the outcome on the main thread. The rename runs in an IO coroutine, and its callback builds a
 * FileBean from the caller's id, the new name and the URI that SAFUtils returns.
 */
package com.fenvaro.video.videoutils

import android.net.Uri
import androidx.fragment.app.Fragment
import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal fun startRename(
    fragment: Fragment,
    filePath: String,
    newName: String,
    renameFile: File,
    id: Long,
    onOperateListener: OnOperateListener?
) {
    SAFUtils.checkAndRequestSafPermission(fragment, filePath) {
        MainScope().launch(Dispatchers.IO) {
            // The old extension is kept: newName "clip" with renameFile "a.mp4" gives "clip.mp4".
            val fullNewName = "$newName.${renameFile.extension}"
            // The reported path joins filePath's parent with the new name and is not read back
            // from the file system.
            val newFile = File(File(filePath).parent, fullNewName)

            val callback = object : SAFUtils.FileOperateCallback {
                override fun rename(isSuccess: Boolean, newNameUri: Uri?) {
                    MainScope().launch(Dispatchers.Main) {
                        if (isSuccess && newNameUri != null) {
                            val fileBean = FileBean(
                                id = id,
                                path = newFile.path,
                                uri = newNameUri,
                                title = newName,
                                displayName = fullNewName
                            )
                            onOperateListener?.onOperateSuccess(
                                OperateEnum.RENAME,
                                arrayListOf(fileBean)
                            )
                        } else {
                            onOperateListener?.onOperateError(OperateEnum.RENAME, arrayListOf())
                        }
                    }
                }
            }

            // requireContext throws if the fragment is detached by the time this coroutine runs.
            SAFUtils.rename(fragment.requireContext(), filePath, fullNewName, callback)
        }
    }
}
