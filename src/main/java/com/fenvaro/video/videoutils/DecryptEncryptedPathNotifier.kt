/*
 * Does the same reporting as the File-based notifier, but takes a nullable Path and compares the
 * copied count against the afdLength given by the caller.
 */
package com.fenvaro.video.videoutils

import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener

import java.nio.file.Path

/**
 * 根据复制的字节数通知操作成功或失败
 */
internal fun decryptEncryptedPathNotifier(
        mPrivatePath: Path?,
    afdLength: Long, success: Long,
    operateListener: OnOperateListener?) {
    val mPrivateFileBean = FileBean()
    // When the path is null, the bean's path is never assigned, yet the listener is still
    // notified.
    mPrivatePath?.let { mPrivateFileBean.path = it.toString() }
    // For example, afdLength 2048 and success 2048 reports success, while success 0 reports an
    // error.
    if (afdLength == success) {
        operateListener?.onOperateSuccess(
            OperateEnum.ENCRYPTED,
            mutableListOf(mPrivateFileBean)
        )
    } else {
        operateListener?.onOperateError(
            OperateEnum.ENCRYPTED,
            mutableListOf(mPrivateFileBean)
        )
    }
}
