/*
 * Reports a failed delete to the listener as a DELETE error with an empty list, and does nothing
 * else.
 */
package com.fenvaro.video.videoutils

import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener

class NotifyDeleteFailure(
    private val onOperateListener: OnOperateListener?,
) {
    suspend fun execute() {
        onOperateListener?.onOperateError(OperateEnum.DELETE,  ArrayList())
    }
}
