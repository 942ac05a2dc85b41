/*
 * Copies a source video into the app's private file directory under a "VID_" name stamped with the
 * current milliseconds, then reports the outcome to the listener on the main thread. Below Android
 * O it reads videoPath with java.io streams and FileOperateUtils.copy. From O on it opens
 * videoUriString through the content resolver and copies with the java.nio overload, since
 * java.nio.file only exists from API 26. Both branches pass the source and copied lengths to a
 * notifier. When any step throws, both delete the target, close the streams and report an
 * ENCRYPTED error carrying the exception.
 */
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
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DecryptFileTask(
    private val application: Application,
    private val videoUriString: String,
    private val bufferedListener: OnBufferedListener?,
    private val videoPath: String,
    private val videoSize: Long,
    private val operateListener: OnOperateListener?
) {
    suspend fun execute() {
        val videoDisplayName = "VID_" + System.currentTimeMillis()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            var outputStream: OutputStream? = null
            var inputStream: InputStream? = null
            var videoFile: File? = null

            try {
                val fileDir = File(FileOperateUtils.getPrivateFileDirPath(application))
                if (!fileDir.exists()) {
                    fileDir.mkdir()
                }
                // The name is appended with no separator, so the file lands inside the directory
                // only when the returned path ends with one.
                videoFile = File(FileOperateUtils.getPrivateFileDirPath(application) + videoDisplayName)
                if (!videoFile.exists()) {
                    videoFile.createNewFile()
                }
                val file = File(videoPath)
                // A missing source ends the method with no listener callback.
                if (!file.exists()) return
                inputStream = FileInputStream(file)
                outputStream = FileOutputStream(videoFile)
                val sourceLength = file.length()
                val copyLength =
                    FileOperateUtils.copy(inputStream, outputStream, bufferedListener, videoSize)
                // Streams are closed before switching to the main thread, so the target is fully
                // written before it is reported.
                FileOperateUtils.close(inputStream)
                FileOperateUtils.close(outputStream)
                withContext(Dispatchers.Main) {
                    decryptEncryptedFileNotifier(videoFile, sourceLength, copyLength, operateListener)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // drop the partially written copy
                videoFile?.delete()
                FileOperateUtils.close(inputStream)
                FileOperateUtils.close(null)
                FileOperateUtils.close(outputStream)
                withContext(Dispatchers.Main) { operateListener?.onOperateError(OperateEnum.ENCRYPTED, e) }
            }
        } else {
            var assetFileDescriptor: AssetFileDescriptor? = null
            var inputStream: InputStream? = null
            var videoDir: Path? = null
            try {
                assetFileDescriptor =
                    application.contentResolver.openAssetFileDescriptor(Uri.parse(videoUriString), "r")
                // A null descriptor also returns with no callback.
                if (assetFileDescriptor == null) return
                videoDir =
                    Paths.get(FileOperateUtils.getPrivateFileDirPath(application) + videoDisplayName)
                if (!Files.exists(videoDir)) {
                    Files.createDirectories(videoDir)
                }
                inputStream = assetFileDescriptor.createInputStream()
                // This length can be negative when the provider does not know the size; the copy
                // then counts as whole when it reaches the end of the stream.
                val sourceLength = assetFileDescriptor.length
                val copyLength = FileOperateUtils.copy(
                    inputStream,
                    videoDir,
                    sourceLength,
                    bufferedListener,
                    StandardCopyOption.REPLACE_EXISTING
                )
                FileOperateUtils.close(inputStream)
                FileOperateUtils.close(assetFileDescriptor)
                withContext(Dispatchers.Main) {
                    // With a known length of 5000 and 4000 bytes copied, the notifier gets 5000
                    // and 4000; with a length of -1 it gets 4000 twice.
                    decryptEncryptedPathNotifier(videoDir, if (sourceLength < 0) copyLength else sourceLength, copyLength, operateListener)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Cleanup runs before the error callback, and a path that was never set is
                // skipped.
                if (videoDir != null) Files.deleteIfExists(videoDir)
                FileOperateUtils.close(inputStream)
                FileOperateUtils.close(assetFileDescriptor)
                FileOperateUtils.close(null)
                withContext(Dispatchers.Main) { operateListener?.onOperateError(OperateEnum.ENCRYPTED, e) }
            }
        }
    }
}
