/*
 * Reports a rename failure to the listener, if any, with an empty file list, on the calling
 * thread.
 */
package com.fenvaro.video.videoutils

import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener

internal fun notifyRenameError(onOperateListener: OnOperateListener?) {
    onOperateListener?.onOperateError(OperateEnum.RENAME, arrayListOf())
}
