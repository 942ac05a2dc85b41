/*
 * Reports an ENCRYPTED result for one file: success when size equals success, error otherwise,
 * both with the same one-bean list.
 */
package com.fenvaro.video.videoutils

import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener

import java.io.File

internal fun notifyEncryptedFile(
    mPrivateFile: File?,
    size: Long,
    success: Long,
    operateListener: OnOperateListener?
) {
    // The !! means a null file throws before any listener call.
    val mList = arrayListOf(FileBean().apply {
        path = mPrivateFile!!.path
    })
    if (size == success) {
        operateListener?.onOperateSuccess(
            OperateEnum.ENCRYPTED, mList
        )
    } else {
        operateListener?.onOperateError(
            OperateEnum.ENCRYPTED, mList
        )
    }
}
