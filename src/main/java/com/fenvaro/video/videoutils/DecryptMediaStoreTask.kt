/*
 * Publishes the video at videoPath to the shared media collection and reports the result to the
 * listener. From Android Q it inserts the file into the Movies directory through
 * FileOperateUtils.insertVideo2MediaStore, with title, name, size and dimensions. Before Q it
 * copies the bytes to videoLastCopyPath and asks MediaScannerConnection to index the copy. Success
 * goes to onOperateSuccess with a one-element FileBean list holding a URI. A failed insert, write
 * or scan goes to onOperateError with such a list, and a thrown exception goes to onOperateError
 * with the exception.
 */
package com.fenvaro.video.videoutils

import android.app.Application
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.listener.OnBufferedListener
import com.fenvaro.video.videoutils.listener.OnOperateListener
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DecryptMediaStoreTask(
    private val application: Application,
    private val videoPath: String,
    private val bufferedListener: OnBufferedListener?,
    private val videoLastCopyPath: String,
    private val videoTitle: String,
    private val videoDisplayName: String,
    private val videoSize: Long,
    private val videoWidth: Int,
    private val videoHeight: Int,
    private val operateListener: OnOperateListener?
) {
    suspend fun execute() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val videoValues = ContentValues().apply {
                    put(MediaStore.Video.Media.TITLE, videoTitle)
                    put(MediaStore.Video.Media.DISPLAY_NAME, videoDisplayName)
                    put(MediaStore.Video.Media.SIZE, videoSize)
                    put(MediaStore.Video.Media.WIDTH, videoWidth)
                    put(MediaStore.Video.Media.HEIGHT, videoHeight)
                    put(MediaStore.Video.Media.IS_PENDING,0)
                }

                // A null result means the insert failed and selects the error callback below.
                val videoUri = FileOperateUtils.insertVideo2MediaStore(
                    application.contentResolver, videoPath,
                    Environment.DIRECTORY_MOVIES, videoValues, bufferedListener
                )

                withContext(Dispatchers.Main) {

                    // The bean is built in both cases, so the error list also has one element,
                    // with a null uri.
                    val fileBean = FileBean()
                    fileBean.uri = videoUri
                    if (videoUri != null) {
                        operateListener?.onOperateSuccess(
                            OperateEnum.DECRYPT,
                            mutableListOf(fileBean)
                        )
                    } else {
                        operateListener?.onOperateError(
                            OperateEnum.DECRYPT,
                            mutableListOf(fileBean)
                        )
                    }
                }
            } else {
                val videoFile = File(videoPath)
                // A missing source returns with no callback.
                if (!videoFile.exists()) return
                val newVideoFile = File(videoLastCopyPath)
                // Any earlier copy at the target path is removed first.
                if (newVideoFile.exists()) {
                    newVideoFile.delete()
                }
                var bufferedInputStream: BufferedInputStream?
                var bufferedOutputStream: BufferedOutputStream?
                bufferedInputStream =
                    BufferedInputStream(FileInputStream(videoFile))
                // If the output cannot be opened, the input that is already open is closed before
                // the exception goes to the outer catch.
                bufferedOutputStream = try {
                    BufferedOutputStream(FileOutputStream(newVideoFile))
                } catch (e: Exception) {
                    bufferedInputStream.close()
                    throw e
                }
                val success = FileOperateUtils.writeFile2MediaStore(
                    bufferedInputStream,
                    bufferedOutputStream, bufferedListener
                )
                // A failed write is reported as an error.
                if(success) {
                    // let the media scanner index the copy, then report the result
                    MediaScannerConnection.scanFile(
                        application, arrayOf(newVideoFile.path), arrayOf("video/*")
                    ) { path, uri ->
                        MainScope().launch(Dispatchers.Main) {
                            // The scan callback is not tied to the main thread, so MainScope
                            // launches the listener call there, and execute has already returned
                            // by then.
                            val fileBean = FileBean()
                            // The bean carries the scanned file path parsed as a Uri, while the
                            // scanner's content uri only decides success, with null meaning the
                            // scan failed.
                            fileBean.uri = Uri.parse(path)
                            if (uri == null) {
                                operateListener?.onOperateError(
                                    OperateEnum.DECRYPT,
                                    mutableListOf(fileBean)
                                )
                            } else {
                                operateListener?.onOperateSuccess(
                                    OperateEnum.DECRYPT,
                                    mutableListOf(fileBean)
                                )
                            }
                        }
                    }
                } else withContext(Dispatchers.Main) {
                    // Here the list holds a bean with no uri.
                    operateListener?.onOperateError(OperateEnum.DECRYPT, mutableListOf(FileBean()))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions from either branch, including a rethrown open failure, are reported with
            // the exception instead of a list.
            withContext(Dispatchers.Main) { operateListener?.onOperateError(OperateEnum.DECRYPT, e) }
        }
    }
}
