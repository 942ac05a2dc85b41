/*
 * Reports an ENCRYPTED result for one path: success when afdLength equals success (500 and 500),
 * else error (500 and 320), with the same one-bean list.
 */
package com.fenvaro.video.videoutils

import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener

import java.nio.file.Path

fun notifyEncryptedPath(
    mPrivatePath: Path?,
    afdLength: Long,
    success: Long,
    operateListener: OnOperateListener?
) {
    val mList = arrayListOf(FileBean().apply {
        // A null path leaves the bean's path at its default.
        mPrivatePath?.let { path = it.toString() }
    })
    if (afdLength == success) {
        operateListener?.onOperateSuccess(
            OperateEnum.ENCRYPTED, mList
        )
    } else {
        operateListener?.onOperateError(
            OperateEnum.ENCRYPTED, mList
        )
    }
}
