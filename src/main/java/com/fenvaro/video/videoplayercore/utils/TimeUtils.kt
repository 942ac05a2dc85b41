/*
 * Turns a millisecond count into a clock string; getTimeFormat picks a pattern that formatTime can
 * apply.
 */
package com.fenvaro.video.videoplayercore.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    /**
     * 格式化时间格式
     */
    fun formatTime(timeMs: Long, format: String): String {
        val date = Date(timeMs)
        val sdf: DateFormat = SimpleDateFormat(format, Locale.US)
        // GMT adds no local offset, so 3,725,000 ms under HH:mm:ss gives 01:02:05.
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        return sdf.format(date)
    }

    /**
     * 获取时间日期格式
     */
    fun getTimeFormat(timeMs: Long): String {
        // Whole seconds are compared to 3600: 3,599,999 ms still gets mm:ss.
        return if (timeMs/1000 >= 60L * 60L) { //时间达到1小时，显示到小时
            "HH:mm:ss"
        } else { //否则显示分钟
            "mm:ss"
        }
    }
}
