package com.fenvaro.video.videoutils.exception

/**
 * 类描述：删除出现异常时抛出该异常
 */
class DeleteException(msg: String = "") : Exception(msg)
