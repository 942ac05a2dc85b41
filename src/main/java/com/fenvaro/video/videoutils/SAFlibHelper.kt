package com.fenvaro.video.videoutils

import android.content.Context
import android.webkit.MimeTypeMap
import android.widget.Toast
import java.io.File
import java.util.Locale

fun Context.showToast(resId: Int) {
    Toast.makeText(applicationContext, resId, Toast.LENGTH_SHORT).show()
}

fun Context.showToast(string: String) {
    Toast.makeText(applicationContext, string, Toast.LENGTH_SHORT).show()
}

fun getMimeType(file: File): String { //返回文件的 MIME 类型
    // A file that does not exist, is a directory, has an empty name, ends with a dot or has no dot
    // yields no suffix.
    val suffix = getSuffix(file) ?: return "file/*"
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
    return if (type != null && type.isNotEmpty()) {
        type
    } else "file/*"
}

// 返回文件的后缀名
private fun getSuffix(file: File?): String? {
    if (null == file) {
        return null
    } else if (!file.exists()) {
        return null
    } else if (file.isDirectory) {
        return null
    } else {
        val fileName = file.name
        if (fileName == "") {
            return null
        } else {
            val endsWithDot = fileName.endsWith(".")
            if (endsWithDot) {
                return null
            } else {
                val lastDotIndex = fileName.lastIndexOf(".")
                if (lastDotIndex == -1) {
                    return null
                } else {
                    // For "Clip.Final.MP4" the last dot wins, so the result is "mp4".
                    val result = fileName.substring(lastDotIndex + 1)
                    return result.lowercase(Locale.US)
                }
            }
        }
    }
}
