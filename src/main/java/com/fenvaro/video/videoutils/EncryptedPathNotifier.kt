package com.fenvaro.video.videoutils

import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener

import java.nio.file.Path

/**
 * Reports ENCRYPTED success only when success equals afdLength, meaning every byte was handled;
 * otherwise it reports an error with the same one-item list.
 */
fun notifyEncryptedPath(
    privatePath: Path?,
    afdLength: Long,
    success: Long,
    operateListener: OnOperateListener?
) {
    val fileBeans = arrayListOf(FileBean().apply {
        // A null privatePath leaves the bean's path at its default value.
        privatePath?.let { path = it.toString() }
    })
    if (afdLength == success) {
        operateListener?.onOperateSuccess(
            OperateEnum.ENCRYPTED, fileBeans
        )
    } else {
        operateListener?.onOperateError(
            OperateEnum.ENCRYPTED, fileBeans
        )
    }
}
