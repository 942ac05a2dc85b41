package com.fenvaro.video.videoutils.exception

/**
 * 类描述：当重命名出现异常时抛出该异常
 */
class RenameFailedException(msg:String = ""): Exception(msg)
