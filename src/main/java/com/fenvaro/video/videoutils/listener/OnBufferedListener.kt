/*
 * Receives the current buffered amount as a Double whenever buffering changes.
 */
package com.fenvaro.video.videoutils.listener

/**
 * 类描述：当缓存发生改变时改变进度条
 */
interface OnBufferedListener {
    fun buffered(buffer: Double)
}
