package com.fenvaro.video.videoutils

import android.net.Uri
import androidx.fragment.app.Fragment
import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.enum_.OperateModeEnum
import com.fenvaro.video.videoutils.exception.RenamedException
import com.fenvaro.video.videoutils.listener.OnOperateListener
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FileOperateUtils {

    fun rename(
        fragment: Fragment,
        path: String?,
        newName: String?,
        mode: OperateModeEnum,
        id: Long,
        listener: OnOperateListener?
    ) {
        // The work runs on GlobalScope and is not tied to the fragment's lifecycle; requireContext
        // throws if the fragment is detached by then.
        GlobalScope.launch(Dispatchers.IO) {
            // Null or empty input fails at once with an empty FileBean, before any file is
            // touched.
            if (path.isNullOrEmpty() || newName.isNullOrEmpty()){
                withContext(Dispatchers.Main) {
                    listener?.onOperateError(OperateEnum.RENAME,FileBean())
                }
                return@launch
            }
            val file = File(path)
            if (mode == OperateModeEnum.VIDEO) {
                if (!SAFUtils.isSdCardByPath(path)){
                   // Internal storage videos are renamed by parent, base name and extension, so
                   // the extension is kept.
                   rename(
                        fragment.requireContext(),
                        mode,
                        id,
                        file.parent,
                        newName,
                        file.nameWithoutExtension,
                        file.extension,
                        listener
                    )
                }else{
                    withContext(Dispatchers.Main) {
                        // The SD card video path runs on Main because it works with the fragment.
                        renameVideoOnSdCard(fragment, path, newName, file, id, listener)
                    }
                }
            }else if (mode == OperateModeEnum.FOLDER) {
                if (!SAFUtils.isSdCardByPath(path)) {
                    val oldFile = File(path)
                    val parentFile = oldFile.parent
                    // A path with no parent gets the bare new name, which File then resolves
                    // against the process working directory.
                    val newPath = if (parentFile==null) newName else parentFile + File.separator + newName
                    val newFile = File(newPath)
                    // An existing target is reported as RenamedException rather than overwritten,
                    // since renameTo can replace or fail depending on the platform.
                    if (!newFile.exists()) {
                        val result = oldFile.renameTo(newFile)
                        if (result){
                            // 得到新文件夹对应的列表
                            val lastFileList = newFile.listFiles()
                            val vSize = lastFileList?.size ?: 0
                            // scanFileList is shared object state, so overlapping folder renames
                            // clear and fill the same list.
                            scanFileList.clear()
                            // 对文件夹里的每个视频都进行扫描，待所有扫描后才去显示
                            scanFiles(fragment.requireContext(), oldFile, newFile) { path: String?, uri: Uri? ->
                                val fileBean = FileBean()
                                if (path != null) {
                                    fileBean.path = path
                                }
                                fileBean.uri = uri
                                scanFileList.add(fileBean)
                                // Success fires only when the scanned count equals the entry count
                                // of the renamed folder, so it never fires if any scan fails to
                                // call back or if the folder listing is null or empty.
                                if (vSize == scanFileList.size){
                                    MainScope().launch(Dispatchers.Main){
                                        listener?.onOperateSuccess(OperateEnum.RENAME, scanFileList)
                                    }
                                }
                            }
                        }else{
                            MainScope().launch(Dispatchers.Main) {
                                listener?.onOperateError(OperateEnum.RENAME,ArrayList())
                            }
                        }
                    }else{
                        withContext(Dispatchers.Main) {
                            listener?.onOperateError(OperateEnum.RENAME, RenamedException())
                        }

                    }
                } else {
                    withContext(Dispatchers.IO) {
                        // SD card folders go through the Storage Access Framework; the rename only
                        // runs after the permission check invokes its callback, so a denied
                        // request reports nothing to the listener.
                        SAFUtils.checkAndRequestSafPermission(fragment, path) {
                            MainScope().launch(Dispatchers.Main) {
                                SAFUtils.rename(fragment.requireContext(), path, newName, SafRenameCallback(listener))
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Rename Fail
     * */
    private suspend fun renameFailed(listener: OnOperateListener?) {
        listener?.onOperateError(OperateEnum.RENAME, ArrayList())
    }

    /**
     * Rename Success
     * */
    private suspend fun renameSucceeded(listener: OnOperateListener?, fileBean: FileBean) {
        listener?.onOperateSuccess(
            OperateEnum.RENAME,
            listOf(fileBean)
        )
    }

    /**
     * Rename Success
     * */
    private suspend fun renameSucceededAgain(listener: OnOperateListener?, fileBean: FileBean) {
        listener?.onOperateSuccess(
            OperateEnum.RENAME,
            listOf(fileBean)
        )
    }
}
