package com.fenvaro.video.videoutils

import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener

import java.io.File

/**
 * Reports ENCRYPTED success when success equals size, otherwise an error with the same list.
 */
internal fun notifyEncryptedFile(
    privateFile: File?,
    size: Long,
    success: Long,
    operateListener: OnOperateListener?
) {
    val fileBeans = arrayListOf(FileBean().apply {
        // privateFile must be non-null; null throws NullPointerException before any listener
        // call.
        path = privateFile!!.path
    })
    if (size == success) {
        operateListener?.onOperateSuccess(
            OperateEnum.ENCRYPTED, fileBeans
        )
    } else {
        operateListener?.onOperateError(
            OperateEnum.ENCRYPTED, fileBeans
        )
    }
}
