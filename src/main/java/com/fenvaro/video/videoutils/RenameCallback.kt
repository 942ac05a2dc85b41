/*
 * Turns a SAFUtils rename result into an OnOperateListener callback on the main thread, reporting
 * success with the new URI or an error with an empty list.
 */
package com.fenvaro.video.videoutils

import android.net.Uri
import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

internal class RenameCallback(private val onOperateListener: OnOperateListener?) :
    SAFUtils.FileOperateCallback {

    override fun rename(isSuccess: Boolean, newNameUri: Uri?) {
        // Listener calls land on the main thread whatever thread invokes rename.
        MainScope().launch(Dispatchers.Main) {
            // A success flag with a null URI still counts as failure.
            if (isSuccess && newNameUri != null) {
                // Only the new URI is reported, with no id or name.
                onOperateListener?.onOperateSuccess(
                    OperateEnum.RENAME,
                    arrayListOf(
                        FileBean(
                            uri = newNameUri
                        )
                    )
                )
            } else {
                onOperateListener?.onOperateError(OperateEnum.RENAME, arrayListOf())
            }
        }
    }
}
