package com.fenvaro.video.videoutils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.enum_.OperateModeEnum
import com.fenvaro.video.videoutils.listener.OnOperateListener

import java.io.File
import java.util.ArrayList

/**
 * Deletes the given beans and reports the outcome through onOperateListener (on Android 11 and
 * above, other files come as a MediaStore request beside the own and SD card files' result). Only
 * VIDEO mode is handled; any other mode with a non-empty list returns without calling the listener.
 */
suspend fun deleteFiles(
    deleteFileBeans: MutableList<FileBean>,
    mode: OperateModeEnum,
    context: Context,
    onOperateListener: OnOperateListener?,
) {
    // An empty list goes straight to NotifyDeleteFailure on the main thread.
    if (deleteFileBeans.size <= 0) {
        withContext(Dispatchers.Main) {
            NotifyDeleteFailure(onOperateListener).execute()
        }
    } else if (mode == OperateModeEnum.VIDEO) {
        val mVideoPathUris = ArrayList<Uri>()
        val mSelfFileList = ArrayList<FileBean>()
        val mSdCardFileList = ArrayList<FileBean>()
        val mOtherFileList = ArrayList<FileBean>()
        val mDeleteList = ArrayList<FileBean>()
        for (item in deleteFileBeans) {
            if (item.isSelfFile) {
                mSelfFileList.add(item)
                continue
            } else if (item.isSdCardPath) {
                mSdCardFileList.add(item)
                continue
            } else {
                mOtherFileList.add(item)
            }
            // Only items in neither the self nor the SD card group reach this line, because the
            // other branches continue first, so mVideoPathUris holds exactly the mOtherFileList
            // paths.
            val parse = Uri.parse(item.path)
            mVideoPathUris.add(parse)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //Android 11
            // Other files need the user's confirmation through a MediaStore request; self and SD
            // card files are deleted here as well.
            if (mVideoPathUris.isNotEmpty()) {
                withContext(Dispatchers.Main) {
                    RequestDeletePermission(
                        context,
                        mVideoPathUris,
                        onOperateListener
                    ).execute()
                }
            }
            // Delete my own file
            for (key in mSelfFileList) {
                val file = File(key.path)
                val file1 = File(key.thumbnail)
                if (file.exists()) {
                    file.delete()
                }
                if (file1.exists()) {
                    file1.delete()
                }
                // Self files are reported as deleted whether or not File.delete succeeded.
                mDeleteList.add(key)
            }

            // Delete SD card files
            if (mSdCardFileList.isNotEmpty()) {
                val sdCardFolderPath = ArrayList<String>()
                for (item in mSdCardFileList) {
                    sdCardFolderPath.add(item.path)
                    mDeleteList.add(item)
                }
                // The callback reports mDeleteList, which already holds every self and SD card
                // item before the SAF result is known; on failure the own files, already deleted
                // above, are sent.
                SAFUtils.delete(context, sdCardFolderPath) {
                    if (it) {
                        // 删除成功 Deleted successfully
                        onOperateListener?.onOperateSuccess(
                            OperateEnum.DELETE, mDeleteList
                        )
                    } else {
                        // 失败 Fail
                        onOperateListener?.onOperateError(
                            OperateEnum.DELETE, mSelfFileList
                        )
                    }
                }
            } else if (mDeleteList.isNotEmpty()) {
                // With no SD card files, success is reported at once for the own files; with
                // only other files the MediaStore request above is the answer.
                withContext(Dispatchers.Main) {
                    onOperateListener?.onOperateSuccess(
                        OperateEnum.DELETE, mDeleteList
                    )
                }
            }
        } else {
            // Delete other files
            for (key in mOtherFileList) {
                // This branch runs below Android 11, where rows are removed directly through the
                // resolver by _ID, one call per item.
                val resolver = context.contentResolver
                val mUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                val result = resolver.delete(
                    mUri,
                    MediaStore.Video.VideoColumns._ID + "=?", arrayOf(key.id.toString())
                )
                // The file and thumbnail are removed from disk only after the MediaStore row is
                // deleted, and only such items are reported as deleted.
                if (result > 0) {
                    val file = File(key.path)
                    val file1 = File(key.thumbnail)
                    if (file.exists()) {
                        file.delete()
                    }
                    if (file1.exists()) {
                        file1.delete()
                    }
                    mDeleteList.add(key)
                }
            }
            // Delete my own file
            for (key in mSelfFileList) {
                val file = File(key.path)
                val file1 = File(key.thumbnail)
                if (file.exists()) {
                    file.delete()
                }
                if (file1.exists()) {
                    file1.delete()
                }
                mDeleteList.add(key)
            }
            // Delete SD card files
            if (mSdCardFileList.isNotEmpty()) {
                val sdCardFolderPath = ArrayList<String>()
                for (item in mSdCardFileList) {
                    sdCardFolderPath.add(item.path)
                    mDeleteList.add(item)
                }
                SAFUtils.delete(context, sdCardFolderPath) {
                    if (it) {
                        // 删除成功 Deleted successfully
                        onOperateListener?.onOperateSuccess(
                            OperateEnum.DELETE, mDeleteList
                        )
                    } else {
                        // 失败 Fail
                        onOperateListener?.onOperateError(
                            OperateEnum.DELETE, ArrayList()
                        )
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    onOperateListener?.onOperateSuccess(
                        OperateEnum.DELETE, mDeleteList
                    )
                }
            }
        }
    }
}
