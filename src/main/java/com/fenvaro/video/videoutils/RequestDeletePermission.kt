/*
 * Builds a system delete-confirmation request for pendingList and hands its IntentSender to the
 * listener through onOperateError, tagged DELETE with a DeleteException that has an empty message.
 * MediaStore.createDeleteRequest needs Android R (API 30) or later.
 */
package com.fenvaro.video.videoutils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.exception.DeleteException
import com.fenvaro.video.videoutils.listener.OnOperateListener

class RequestDeletePermission(
    private val context: Context,
    private val pendingList: List<Uri>,
    private val onOperateListener: OnOperateListener?
) {
    suspend fun execute() {
        val contentResolver = context.contentResolver
        // the user has to confirm the deletion through this request
        val intentSender = MediaStore.createDeleteRequest(contentResolver, pendingList)
        // A null listener drops the request.
        onOperateListener?.onOperateError(
            OperateEnum.DELETE, DeleteException(""), intentSender
        )
    }
}
