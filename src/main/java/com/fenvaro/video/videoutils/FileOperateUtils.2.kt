package com.fenvaro.video.videoutils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.enum_.OperateModeEnum
import com.fenvaro.video.videoutils.exception.RenameFailedException
import com.fenvaro.video.videoutils.listener.OnOperateListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Only VIDEO mode is handled; any other mode returns without calling the listener at all. Every
 * listener callback is switched to the main dispatcher.
 */
suspend fun Any.operateRename(mode: OperateModeEnum, fileId: Long, fileFolderPath: String?, fileNewTitle: String?, fileOldTitle: String?, extension: String?, context: Context, onOperateListener: OnOperateListener?){
    if (mode != OperateModeEnum.VIDEO){
        return
    }
    try {
        // All four strings must be non-empty, since both display names are built as
        // "title.extension", e.g. "clip" and "mp4" give "clip.mp4".
        if (fileFolderPath.isNullOrEmpty() || fileNewTitle.isNullOrEmpty() || fileOldTitle.isNullOrEmpty() || extension.isNullOrEmpty()){
            withContext(Dispatchers.Main) {
                onOperateListener?.run {
                    onOperateError(OperateEnum.RENAME, Exception())
                }
            }
            return
        }
        val newDisplayName = "${fileNewTitle}.${extension}"
        val oldDisPlayName = "${fileOldTitle}.${extension}"
        val file = File(fileFolderPath, newDisplayName)

        val contentValues = ContentValues()
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, newDisplayName)
        // DATA holds the full path and is written only below Android R, where the file on disk is
        // also renamed by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            contentValues.put(MediaStore.Video.Media.DATA, file.path)
        }
        val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileId)
        //重命名数据库
        if (context.contentResolver.update(uri, contentValues, "${MediaStore.Video.Media._ID} = ?", arrayOf(fileId.toString())) > 0) {
            //重命名文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                val fileBean = FileBean(file_id = fileId, filePath = file.path, fileTitle = fileNewTitle, fileDisplayName = newDisplayName)
                withContext(Dispatchers.Main) {
                    onOperateListener?.onOperateSuccess(OperateEnum.RENAME, mutableListOf(fileBean))
                }
                return
            }
            //版本低于Android Q或使用旧版外部存储
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()){
                if (File(fileFolderPath, oldDisPlayName).renameTo(file)){
                    val fileBean = FileBean(file_id = fileId, filePath = file.path, fileTitle = fileNewTitle, fileDisplayName = newDisplayName)
                    withContext(Dispatchers.Main) {
                        onOperateListener?.onOperateSuccess(OperateEnum.RENAME, mutableListOf(fileBean))
                    }
                    return
                }else{
                    withContext(Dispatchers.Main) {
                        onOperateListener?.onOperateError(OperateEnum.RENAME, RenameFailedException())
                    }
                    return
                }
            }else{
                val fileBean = FileBean(file_id = fileId, filePath = file.path, fileTitle = fileNewTitle, fileDisplayName = newDisplayName)
                withContext(Dispatchers.Main) {
                    onOperateListener?.onOperateSuccess(OperateEnum.RENAME, mutableListOf(fileBean))
                }
                return
            }
        }else{
            withContext(Dispatchers.Main) {
                onOperateListener?.onOperateError(OperateEnum.RENAME, RenameFailedException())
            }
            return
        }

    }catch (e: Exception){
        e.printStackTrace()
        withContext(Dispatchers.Main) {
            onOperateListener?.onOperateError(OperateEnum.RENAME, e)
        }
    }

}
