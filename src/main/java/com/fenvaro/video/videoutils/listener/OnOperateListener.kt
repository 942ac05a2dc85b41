package com.fenvaro.video.videoutils.listener

import android.app.PendingIntent
import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum

/**
 * 操作回调
 */
interface OnOperateListener {
    /**
     * 完成操作
     * @param operate 已完成的操作 [OperateEnum]
     * @param fileBeans 本次操作的文件信息数据 [FileBean]
     */
    fun onOperateSuccess(operate: OperateEnum, fileBeans: MutableList<FileBean>)

    /**
     *
     * @param operate 发生异常的操作
     * @param fileBeans 本次操作的文件信息
     * @param intent 请求权限
     * @param e
     */
    fun onOperateError(
        operate: OperateEnum,
        e: Exception,
        intent: PendingIntent? = null,
        fileBeans: MutableList<FileBean>? = null
    )

    /**
     * 取消
     */
    fun onOperateError(operate: OperateEnum, fileBeans: MutableList<FileBean>)
}
