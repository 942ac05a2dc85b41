package com.fenvaro.video.videoutils

import android.app.Application
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Build
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnBufferedListener
import com.fenvaro.video.videoutils.listener.OnOperateListener
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies a video into the app's private directory under a time-based name and reports the result
 * to the listener on the main thread. Returns without any callback when the source file is missing
 * or the resolver gives no descriptor; a failed copy is reported as an error.
 */
internal suspend fun encryptVideo(
    application: Application,
    videoUriString: String,
    bufferedListener: OnBufferedListener?,
    videoPath: String,
    videoSize: Long,
    operateListener: OnOperateListener?
) {
    var savedFile: File? = null
    // Names differ only by the millisecond clock, so two copies started in the same millisecond
    // map to the same target.
    val saveFileName = "VID_" + System.currentTimeMillis()
    // Below API 26 the video is copied from its file path, otherwise through the content resolver
    if (Build.VERSION.SDK_INT < 26) {
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            val privateDir = File(FileOperateUtils.getPrivateFileDirPath(application))
            if (!privateDir.exists()) {
                privateDir.mkdir()
            }
            // The private dir path is concatenated directly with the file name, so that path must
            // already end with a separator.
            savedFile = File(FileOperateUtils.getPrivateFileDirPath(application) + saveFileName)
            if (!savedFile.exists()) {
                savedFile.createNewFile()
            }
            val readFile = File(videoPath)
            if (!readFile.exists()) {
                // A missing source returns after the empty target file was created, and that file
                // stays behind.
                return
            }
            fis = FileInputStream(readFile)
            fos = FileOutputStream(savedFile)
            // The size is read from the source file, while copy progress uses the caller's
            // videoSize.
            val size = readFile.length()
            val result = FileOperateUtils.copy(fis, fos, bufferedListener, videoSize)
            // Streams are closed before the switch to the main thread, so the listener never sees
            // open handles.
            FileOperateUtils.close(fis)
            FileOperateUtils.close(fos)
            withContext(Dispatchers.Main) {
                notifyEncryptedFile(savedFile, size, result, operateListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The partial copy is removed so a failed run leaves no half-written file.
            savedFile?.delete()
            FileOperateUtils.close(fis)
            FileOperateUtils.close(null)
            FileOperateUtils.close(fos)
            withContext(Dispatchers.Main) { operateListener?.onOperateError(OperateEnum.ENCRYPTED, e) }
        }
    } else {
        var inputStream: InputStream? = null
        var fileDescriptor: AssetFileDescriptor? = null
        var savedPath: Path? = null
        try {
            fileDescriptor = application.contentResolver.openAssetFileDescriptor(
                Uri.parse(videoUriString), "r"
            ) ?: return
            // Built the same way as the pre-26 path, so it also relies on a trailing separator.
            savedPath = Paths.get(FileOperateUtils.getPrivateFileDirPath(application) + saveFileName)
            if (!Files.exists(savedPath)) {
                // createDirectories is applied to the target path itself, so that path exists as a
                // directory before the copy with REPLACE_EXISTING runs.
                Files.createDirectories(savedPath)
            }
            inputStream = fileDescriptor.createInputStream()
            // AssetFileDescriptor.length may be UNKNOWN_LENGTH (-1) when the provider cannot
            // report a size; the copy then counts as whole when it reaches the end of the stream.
            val fileSize = fileDescriptor.length
            val copied = FileOperateUtils.copy(
                inputStream, savedPath, fileSize, bufferedListener,
                StandardCopyOption.REPLACE_EXISTING
            )
            FileOperateUtils.close(inputStream)
            FileOperateUtils.close(fileDescriptor)
            withContext(Dispatchers.Main) {
                notifyEncryptedPath(savedPath, if (fileSize < 0) copied else fileSize, copied, operateListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            savedPath?.let { Files.deleteIfExists(it) }
            FileOperateUtils.close(inputStream)
            FileOperateUtils.close(fileDescriptor)
            FileOperateUtils.close(null)
            withContext(Dispatchers.Main) { operateListener?.onOperateError(OperateEnum.ENCRYPTED, e) }
        }
    }
}
