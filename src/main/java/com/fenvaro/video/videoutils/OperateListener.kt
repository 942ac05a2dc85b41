/*
 * Declares one contract for renaming, deleting, encrypting and decrypting files; every operation
 * takes an OperateModeEnum, and its listener arguments default to null, so callers may omit them.
 */
package com.fenvaro.video.videoutils

import android.app.Application
import android.content.Context
import androidx.fragment.app.Fragment
import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateModeEnum
import com.fenvaro.video.videoutils.listener.OnBufferedListener
import com.fenvaro.video.videoutils.listener.OnOperateListener

interface OperateListener {

    /**
     * Context overload: new title, old title and extension are passed separately, and each may be
     * null.
     */
    fun rename(context: Context, mode: OperateModeEnum, fileId: Long, fileFolderPath: String?, fileNewTitle: String?, fileOldTitle: String?, extension: String?, onOperateListener: OnOperateListener? = null)

    /**
     * Fragment overload takes a single path and new name, both nullable.
     */
    fun rename(fragment: Fragment, mode: OperateModeEnum, id: Long, filePath: String?, newName: String?, onOperateListener: OnOperateListener? = null)

    fun delete(context: Context, mode: OperateModeEnum, deleteFileBeans: MutableList<FileBean>, onOperateListener: OnOperateListener? = null)

    /**
     * Needs the Application rather than a plain Context, plus both a URI string and a path.
     */
    fun encrypted(application: Application, mode: OperateModeEnum, videoUriString: String, videoPath: String, videoSize: Long, bufferedListener: OnBufferedListener? = null, operateListener: OnOperateListener? = null)

    /**
     * Takes no arguments, so it cannot name which encryption to stop.
     */
    fun cancelEncrypted()

    /**
     * Overload taking title, display name, size, dimensions and a last-copy path.
     */
    fun decrypt(application: Application, mode: OperateModeEnum, videoTitle: String, videoDisplayName: String, videoSize: Long, videoWidth: Int, videoHeight: Int, videoPath: String, videoLastCopyPath: String, bufferedListener: OnBufferedListener? = null, operateListener: OnOperateListener? = null)

    /**
     * Same parameter list as encrypted.
     */
    fun decrypt(application: Application, mode: OperateModeEnum, videoUriString: String, videoPath: String, videoSize: Long, bufferedListener: OnBufferedListener? = null, operateListener: OnOperateListener? = null)

    /**
     * Takes no arguments, so it cannot name which decryption to stop.
     */
    fun cancelDecrypt()

}
