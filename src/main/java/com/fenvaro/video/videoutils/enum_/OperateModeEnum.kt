package com.fenvaro.video.videoutils.enum_

/**
 * 类描述： 操作模式
 */
enum class OperateModeEnum {
    /**
     * Whether an operation targets individual videos or whole folders.
     */
    VIDEO, //视频
    FOLDER //文件夹
}
