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
    videPath: String,
    videoSize: Long,
    operateListener: OnOperateListener?
) {
    var forSave: File? = null
    // Names differ only by the millisecond clock, so two copies started in the same millisecond
    // map to the same target.
    val saveFileName = "VID_" + System.currentTimeMillis()
    // Below API 26 the video is copied from its file path, otherwise through the content resolver
    if (Build.VERSION.SDK_INT < 26) {
        var ios: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            val privateFile = File(FileOperateUtils.getPrivateFileDirPath(application))
            if (!privateFile.exists()) {
                privateFile.mkdir()
            }
            // The private dir path is concatenated directly with the file name, so that path must
            // already end with a separator.
            forSave = File(FileOperateUtils.getPrivateFileDirPath(application) + saveFileName)
            if (!forSave.exists()) {
                forSave.createNewFile()
            }
            val readFile = File(videPath)
            if (!readFile.exists()) {
                // A missing source returns after the empty target file was created, and that file
                // stays behind.
                return
            }
            ios = FileInputStream(readFile)
            fos = FileOutputStream(forSave)
            // The size is read from the source file, while copy progress uses the caller's
            // videoSize.
            val size = readFile.length()
            val result = FileOperateUtils.copy(ios, fos, bufferedListener, videoSize)
            // Streams are closed before the switch to the main thread, so the listener never sees
            // open handles.
            FileOperateUtils.close(ios)
            FileOperateUtils.close(fos)
            withContext(Dispatchers.Main) {
                notifyEncryptedFile(forSave, size, result, operateListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The partial copy is removed so a failed run leaves no half-written file.
            forSave?.delete()
            FileOperateUtils.close(ios)
            FileOperateUtils.close(null)
            FileOperateUtils.close(fos)
            withContext(Dispatchers.Main) { operateListener?.onOperateError(OperateEnum.ENCRYPTED, e) }
        }
    } else {
        var inputStream: InputStream? = null
        var fileDescriptor: AssetFileDescriptor? = null
        var saveForPath: Path? = null
        try {
            fileDescriptor = application.contentResolver.openAssetFileDescriptor(
                Uri.parse(videoUriString), "r"
            ) ?: return
            // Built the same way as the pre-26 path, so it also relies on a trailing separator.
            saveForPath = Paths.get(FileOperateUtils.getPrivateFileDirPath(application) + saveFileName)
            if (!Files.exists(saveForPath)) {
                // createDirectories is applied to the target path itself, so that path exists as a
                // directory before the copy with REPLACE_EXISTING runs.
                Files.createDirectories(saveForPath)
            }
            inputStream = fileDescriptor.createInputStream()
            // AssetFileDescriptor.length may be UNKNOWN_LENGTH (-1) when the provider cannot
            // report a size; the copy then counts as whole when it reaches the end of the stream.
            val fileSize = fileDescriptor.length
            val copy = FileOperateUtils.copy(
                inputStream, saveForPath, fileSize, bufferedListener,
                StandardCopyOption.REPLACE_EXISTING
            )
            FileOperateUtils.close(inputStream)
            FileOperateUtils.close(fileDescriptor)
            withContext(Dispatchers.Main) {
                notifyEncryptedPath(saveForPath, if (fileSize < 0) copy else fileSize, copy, operateListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            saveForPath?.let { Files.deleteIfExists(it) }
            FileOperateUtils.close(inputStream)
            FileOperateUtils.close(fileDescriptor)
            FileOperateUtils.close(null)
            withContext(Dispatchers.Main) { operateListener?.onOperateError(OperateEnum.ENCRYPTED, e) }
        }
    }
}
