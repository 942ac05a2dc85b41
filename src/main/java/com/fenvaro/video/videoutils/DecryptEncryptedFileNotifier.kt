/*
 * Wraps the private file's path in one FileBean and reports it to the optional listener as an
 * OperateEnum.ENCRYPTED result, with success or error chosen by exact equality of the two byte
 * counts.
 */
package com.fenvaro.video.videoutils

import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener

import java.io.File

/**
 * 根据复制的字节数通知操作成功或失败
 */
internal fun decryptEncryptedFileNotifier(mPrivateFile: File, size: Long, success: Long,
                                 operateListener: OnOperateListener?) {
    val mPrivateFileBean = FileBean()
    mPrivateFileBean.path = mPrivateFile.path
    // Any mismatch, short or over, counts as failure; for example, size 1024 with success 1000
    // calls onOperateError.
    if (size == success) {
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
