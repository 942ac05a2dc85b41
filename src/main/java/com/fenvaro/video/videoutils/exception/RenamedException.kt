package com.fenvaro.video.videoutils.exception

/**
 * 类描述： 当文件第一次重命名时抛出该异常
 */
class RenamedException(msg:String = ""):Exception(msg)
