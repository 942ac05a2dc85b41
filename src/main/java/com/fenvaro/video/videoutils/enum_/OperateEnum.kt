package com.fenvaro.video.videoutils.enum_

/**
 * 操作类型
 */
enum class OperateEnum {
    /**
     * Passed to OnOperateListener callbacks to say which operation succeeded or failed.
     */
    RENAME, //重命名
    DELETE, //删除
    ENCRYPTED, //加密
    DECRYPT //解密
}
