/*
 * Copies, moves into MediaStore and renames video files for the encrypt, decrypt, delete and
 * rename operations, holding shared stream state in one singleton. The public operations start a
 * fresh MainScope coroutine on a background dispatcher and hand off to worker functions, which
 * report back through OnOperateListener on the main thread. The two stream copy paths store their
 * open streams in fields, which the cancel methods then close to stop the transfer. Folder renames
 * move the files on disk, rewrite the matching MediaStore rows and then rescan every file,
 * reporting success only after all scan callbacks have arrived.
 */
package com.fenvaro.video.videoutils

import android.annotation.TargetApi
import android.app.Application
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.fenvaro.video.videoutils.bean.FileBean
import com.fenvaro.video.videoutils.enum_.OperateEnum
import com.fenvaro.video.videoutils.enum_.OperateModeEnum
import com.fenvaro.video.videoutils.exception.RenameFailedException
import com.fenvaro.video.videoutils.exception.RenamedException
import com.fenvaro.video.videoutils.listener.OnBufferedListener
import com.fenvaro.video.videoutils.listener.OnOperateListener
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.CopyOption
import java.nio.file.FileAlreadyExistsException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.util.ArrayList
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A single shared instance, so each stream field below holds only the most recently started copy
 * or write, and a cancel call reaches only that one.
 */
object FileOperateUtils : OperateListener {

    private var TAG = "VideoFileUtils"
    /**
     * Set by both copy overloads before their loops start, so that cancelCopy can close them from
     * another thread.
     */
    private var mCopyBufferedInputStream: BufferedInputStream? = null
    private var mCopyBufferedOutputStream: BufferedOutputStream? = null
    /**
     * Set by writeFile2MediaStore with a listener and closed by cancelWriteFile; they are the
     * wrappers created in insertVideo2MediaStore with a listener.
     */
    private var mWriterBufferedInputStream: BufferedInputStream? = null
    private var mWriterBufferedOutputStream: BufferedOutputStream? = null
    /**
     * The MediaStore row created by the latest insertVideo2MediaStore call with a listener, kept
     * so that cancelWriteFile can hand it back.
     */
    private var mWriterUri: Uri? = null
    /**
     * 1024-byte chunks are the default; copy switches to BUFFER_SIZE_MAX (2048) for large totals.
     */
    private const val BUFFER_SIZE_MIN = 1024
    private const val BUFFER_SIZE_MAX = BUFFER_SIZE_MIN * 2
    /**
     * The external Files table, the target of the path-rewriting update in scanFiles.
     */
    private val baseUri = MediaStore.Files.getContentUri("external")
    internal val scanFileList: MutableList<FileBean> = mutableListOf()

    /**
     * 取消加密 主要终止该BufferInputStream
     */
    private fun cancelCopy() {
        // Closing the input under a running copy loop makes its next read fail with an
        // IOException, which leaves copy without reaching its own close calls.
        close(mCopyBufferedInputStream)
        close(mCopyBufferedOutputStream)
    }

    /**
     * 取消解密 关闭写入流并返回写入的URI
     */
    private fun cancelWriteFile(): Uri? {
        // The running write loop's read then throws; writeFile2MediaStore catches this and returns
        // false, so insertVideo2MediaStore deletes the inserted row.
        close(mWriterBufferedInputStream)
        close(mWriterBufferedOutputStream)
        // The URI is returned but not cleared, so it still names the last inserted row after the
        // cancel.
        return mWriterUri
    }

    /**
     * 取消加密操作
     */
    @Throws(Exception::class)
    override fun cancelEncrypted() {
        // Only the streams registered by the copy overloads are affected; a MediaStore write in
        // progress keeps going.
        cancelCopy()
    }

    /**
     * 取消解密操作
     */
    @Throws(Exception::class)
    override fun cancelDecrypt() {
        // The returned URI is dropped here.
        cancelWriteFile()
    }

    /**
     * 关闭流
     * @param closeable Closeable
     */
    internal fun close(closeable: Closeable?) {
        // Failures are only printed, so streams that were already closed, or null ones, can pass
        // through both the cancel paths and the normal cleanup without error.
        try {
            closeable?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 复制输入流到输出流
     * @param inputStream InputStream 输入
     * @param outputStream OutputStream 输出
     * @param bufferedListener OnBufferedListener? 缓冲监听
     * @param totalBytes Long 总字节数
     * @return Long 复制的字节数
     */
    @Throws(IOException::class)
    internal fun copy(inputStream: InputStream, outputStream: OutputStream, bufferedListener: OnBufferedListener?, totalBytes: Long): Long {
        // Stored in the field before any byte moves, so a cancelCopy issued during the copy finds
        // it.
        mCopyBufferedInputStream = BufferedInputStream(inputStream)
        val sink = BufferedOutputStream(outputStream)
        mCopyBufferedOutputStream = sink
        // The field is read back with ?.let because it is a shared var; -1 is returned only if it
        // is null at that moment.
        return mCopyBufferedInputStream?.let {
            return@let copy(it, sink, totalBytes, bufferedListener)
        } ?: -1L
    }

    /**
     * 复制流并回调进度
     * @param source BufferedInputStream 输入
     * @param sink BufferedOutputStream 输出
     * @param totalBytes Long 总字节数
     * @param bufferedListener OnBufferedListener? 缓冲监听
     * @return Long 复制的字节数
     */
    @Throws(IOException::class)
    private fun copy(source: BufferedInputStream, sink: BufferedOutputStream, totalBytes: Long, bufferedListener: OnBufferedListener?): Long {
        var nread = 0L
        // Kotlin binds shl more tightly than >, so the threshold is 1,024,000 bytes: a total of
        // 2,000,000 gets a 2048-byte buffer and one of 500,000 gets 1024.
        val buf = ByteArray(if (totalBytes > 1000 shl 10) BUFFER_SIZE_MAX else BUFFER_SIZE_MIN)
        // Progress is measured against this one estimate taken before the loop, not against
        // totalBytes; totalBytes only picks the buffer size.
        val available = source.available()
        while (true) {
            val n: Int = source.read(buf)
            // read returns -1 at end of stream; the <= test also stops on a zero-length read.
            if (n <= 0) break
            sink.write(buf, 0, n)
            nread += n
            // Flushing after each chunk pushes the bytes to the underlying stream as they arrive,
            // so progress reflects data that has been handed on, not data still in the buffer.
            sink.flush()
            // With available = 4096, the first 1024-byte chunk reports 25.0 and the fourth reports
            // 100.0.
            bufferedListener?.buffered(nread.toDouble() / available * 100)
        }
        // Closing the buffered wrappers also closes the streams they wrap, so the caller must not
        // reuse its streams after copy returns.
        close(source)
        close(sink)
        return nread
    }

    /**
     * 插入视频到系统媒体库
     * @param resolver ContentResolver
     * @param path String 路径
     * @param parentFolder String 父级文件夹
     * @param contentValues ContentValues 内容值
     * @return Uri URI
     */
    @Throws(FileNotFoundException::class)
    @TargetApi(Build.VERSION_CODES.Q)
    private fun insertVideo2MediaStore(
            resolver: ContentResolver, path: String,
            parentFolder: String, contentValues: ContentValues): Uri? {
        // This writes into the caller's ContentValues, so the caller's object carries
        // RELATIVE_PATH after the call.
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, parentFolder)
        val videoFile = File(path)
        // Checked before the insert, so a missing source never leaves an empty row behind.
        if (!videoFile.exists()) {
            return null
        }
        // Null from insert means no row was created, and the method ends with null.
        val insertedUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues) ?: return null
        // The URI is returned only when every byte has been written without an exception.
        if (writeFile2MediaStore(videoFile.inputStream(), resolver.openOutputStream(insertedUri))) {
            return insertedUri
        }
        return null
    }

    /**
     * 写入文件到系统媒体库
     * @param inputStream InputStream? 输入流
     * @param outputStream OutputStream? 输出流
     * @return Boolean 是否成功
     */
    private fun writeFile2MediaStore(inputStream: InputStream?, outputStream: OutputStream?): Boolean {
        // If either stream is null the method returns false and writes nothing.
        inputStream?.let { ins ->
            outputStream?.let { os ->
                try {
                    var readLength: Int
                    val buffer = ByteArray(BUFFER_SIZE_MIN)
                    // Copies in 1024-byte chunks until read reports -1.
                    do {
                        readLength = ins.read(buffer)
                        if (readLength != -1) {
                            os.write(buffer, 0, readLength)
                        }
                    } while (readLength != -1)
                    // The finally block still runs after this return, so both streams are closed
                    // on success and on failure.
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    close(ins)
                    close(os)
                }
            }
        }
        return false
    }

    /**
     * 插入视频到系统媒体库，失败时删除已插入的记录
     * @param resolver ContentResolver
     * @param path String 视频文件路径
     * @param parentFolder String 父级文件夹
     * @param contentValues ContentValues 内容值
     * @param bufferedListener OnBufferedListener? 缓冲监听
     * @return Uri URI
     */
    @Throws(FileNotFoundException::class)
    @TargetApi(Build.VERSION_CODES.Q)
    internal fun insertVideo2MediaStore(
            resolver: ContentResolver, path: String,
            parentFolder: String, contentValues: ContentValues,
            bufferedListener: OnBufferedListener?): Uri? {
        // Same steps as the private overload, but the write is registered for cancelDecrypt and
        // reports progress, and a failed write removes its row.
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, parentFolder)
        val videoFile = File(path)
        if (!videoFile.exists()) {
            return null
        }
        val insertUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                ?: return null
        // Stored before the write starts, so cancelWriteFile can return this row while the copy is
        // still running.
        mWriterUri = insertUri
        val inputStream = videoFile.inputStream()
        val outputStream = resolver.openOutputStream(mWriterUri!!)
        // These wrappers are what writeFile2MediaStore puts into the writer fields, so
        // cancelWriteFile closes these streams.
        val written = writeFile2MediaStore(
            BufferedInputStream(inputStream),
            BufferedOutputStream(outputStream),
            bufferedListener
        )
        // The wrappers were already closed inside writeFile2MediaStore; close tolerates the repeat
        // on the raw streams.
        close(inputStream)
        close(outputStream)
        return if (written) {
            mWriterUri
        } else {
            // Deleting the row keeps a failed or cancelled write from leaving a partial video in
            // the media library.
            resolver.delete(mWriterUri!!, null, null)
            null
        }
    }

    /**
     * 更新媒体库中的文件路径并扫描文件
     * @param scanFile 扫描完成回调
     */
    internal fun scanFiles(context: Context, oldFile: File, newFile: File, scanFile: (String?, Uri?) -> Unit
    ) {
        // Recursion is guided by newFile, since the rename has already happened on disk: for old
        // /a/Old and new /a/New, child x.mp4 is processed with old path /a/Old/x.mp4 and new path
        // /a/New/x.mp4.
        try {
            if (newFile.isDirectory) {
                newFile.listFiles()?.forEach { child ->
                    child?.let {
                        scanFiles(context,
                                File(oldFile.path + File.separator + it.name),
                            it,scanFile)
                    }
                }
            } else if (newFile.isFile) {
                // Rows whose DATA equals the old path get the new path and file name, so the
                // existing MediaStore ids stay with the moved files.
                context.contentResolver.update(
                        baseUri,
                    ContentValues().apply {
                        put(MediaStore.Video.Media.DATA, newFile.path)
                        put(MediaStore.Video.Media.DISPLAY_NAME, newFile.name)
                    },
                    "${MediaStore.Video.Media.DATA}=?", arrayOf(oldFile.path)
                    )
                // Both paths are scanned, and the callback runs once per path, which gives two
                // callbacks per file; renameBlock counts on that number.
                MediaScannerConnection.scanFile(context, arrayOf(newFile.path, oldFile.path), arrayOf(
                        "video/*")) {
                        path, uri -> scanFile(path, uri)
                }
            }
        } catch (e: Exception) {
            // Errors are only printed, so files that are not reached produce no scan callbacks.
            e.printStackTrace()
        }
    }

    /**
     * 获取私有文件夹路径
     * @param context Context 上下文
     * @return String 私有文件夹路径
     */
    fun getPrivateFileDirPath(context: Context): String {
        // Builds a path ending in a separator, such as <filesDir>/video/; the folder itself is not
        // created here.
        return "${context.filesDir?.path}${File.separator}video${File.separator}"
    }

    /**
     * sd 初始化
     * @param context Context
     */
    fun initSd(context: Context) {
        // Both SD helpers only forward to SAFUtils.
        SAFUtils.initSd(context)
    }

    /**
     * 是否sd卡路径
     * @param path String
     * @return Boolean 结果
     */
    fun isSdCardByPath(path: String) = SAFUtils.isSdCardByPath(path)

    /**
     * 加密
     * @param application
     * @param mode 操作模式
     * @param videoUriString Video URI
     * @param videoPath 视频加密文件夹路径
     * @param videoSize Long 视频总大小，该参数用于缓冲区监听进度，如果不需要则不用监听该动作并可传入任意正数。
     * @param bufferedListener OnBufferedListener? 缓冲监听
     * @param operateListener OnOperateListener? 操作监听
     */
    override fun encrypted(application: Application,
                           mode: OperateModeEnum,
                           videoUriString: String,
                           videoPath: String,
                           videoSize: Long,
                           bufferedListener: OnBufferedListener?,
                           operateListener: OnOperateListener?) {
        // Each call makes a new MainScope and returns at once; the work runs on Dispatchers.IO,
        // and the scope is not kept anywhere for later cancellation.
        MainScope().launch(
            context = Dispatchers.IO,
            block = {
                encryptVideo(application, videoUriString, bufferedListener, videoPath, videoSize, operateListener) })
    }

    /**
     * 解密
     * @param application
     * @param mode 操作模式
     * @param videoTitle Video 标题
     * @param videoDisplayName Video 名称
     * @param videoSize Long 视频总大小，该参数用于缓冲区监听进度，如果不需要则不用监听该动作并可传入任意正数。
     * @param videoWidth Int 视频宽度
     * @param videoHeight Int 视频高度
     * @param videoPath String 视频路径
     * @param videoLastCopyPath 视频解密后的路径
     * @param bufferedListener OnBufferedListener? 缓冲监听
     * @param operateListener OnOperateListener? 操作监听
     */
    override fun decrypt(application: Application,
                         mode: OperateModeEnum,
                         videoTitle: String,
                         videoDisplayName: String,
                         videoSize: Long,
                         videoWidth: Int,
                         videoHeight: Int,
                         videoPath: String,
                         videoLastCopyPath: String,
                         bufferedListener: OnBufferedListener?,
                         operateListener: OnOperateListener?) {
        // Decryption to MediaStore runs as DecryptMediaStoreTask on an IO coroutine; the mode is
        // not passed to it.
        MainScope().launch(
            context = Dispatchers.IO,
            block = {
                DecryptMediaStoreTask(application, videoPath, bufferedListener, videoLastCopyPath, videoTitle, videoDisplayName, videoSize, videoWidth, videoHeight, operateListener).execute() })
    }

    /**
     * 解密
     * @param application
     * @param mode 操作模式
     * @param videoUriString Video URI
     * @param videoPath 视频加密文件夹路径
     * @param videoSize Long 视频总大小，该参数用于缓冲区监听进度，如果不需要则不用监听该动作并可传入任意正数。
     * @param bufferedListener OnBufferedListener? 缓冲监听
     * @param operateListener OnOperateListener? 操作监听
     */
    override fun decrypt(application: Application,
                         mode: OperateModeEnum,
                         videoUriString: String,
                         videoPath: String,
                         videoSize: Long,
                         bufferedListener: OnBufferedListener?,
                         operateListener: OnOperateListener?) {
        // Same launch pattern, but the URI-based decrypt runs as DecryptFileTask.
        MainScope().launch(
            context = Dispatchers.IO,
            block = {
                DecryptFileTask(application, videoUriString, bufferedListener, videoPath, videoSize, operateListener).execute() })
    }

    /**
     * 删除文件
     * @param context 上下文
     * @param deleteFileBeans 待删除的视频文件
     * @param mode 操作模式
     * @param onOperateListener OnOperateListener 操作监听
     * @throws NullPointerException 当context为空
     */
    @Throws(Exception::class)
    override fun delete(context: Context, mode: OperateModeEnum,
                        deleteFileBeans: MutableList<FileBean>,
                        onOperateListener: OnOperateListener?) {
        // Deletion runs on Dispatchers.Default rather than IO, in a new scope on every call.
        MainScope().launch(
            context = Dispatchers.Default,
            block = {
                deleteFiles(deleteFileBeans, mode, context, onOperateListener) })
    }

    /**
     * 重命名视频
     * @param fragment Fragment
     * @param mode 操作模式
     * @param id 文件id
     * @param filePath 文件路径
     * @param newName 新名称
     * @param onOperateListener OnOperateListener 操作监听
     */
    @Throws(Exception::class)
    override fun rename(fragment: Fragment, mode: OperateModeEnum,
                        id: Long, filePath: String?,
                        newName: String?, onOperateListener: OnOperateListener?) {
        // The fragment is passed on as well, so later steps can call requireContext and start SAF
        // permission requests.
        MainScope().launch(
            context = Dispatchers.IO,
            block = {
                renameBlock(fragment, filePath, newName, mode, id, onOperateListener) })
    }

    /**
     * 重命名视频
     * @param context 上下文
     * @param mode 操作模式
     * @param fileId 文件id
     * @param fileFolderPath 文件所在文件夹路径
     * @param fileNewTitle 文件新标题
     * @param fileOldTitle 文件旧标题
     * @param extension 文件扩展
     * @param onOperateListener OnOperateListener 操作监听
     */
    @Throws(Exception::class)
    override fun rename(context: Context, mode: OperateModeEnum,
                        fileId: Long, fileFolderPath: String?,
                        fileNewTitle: String?, fileOldTitle: String?,
                        extension: String?, onOperateListener: OnOperateListener?) {
        // The work runs in a new coroutine, so a call from renameBlock returns before this rename
        // has finished.
        MainScope().launch(
            context = Dispatchers.IO,
            block = {
                renameTitledBlock(
                    mode,
                    fileFolderPath,
                    fileNewTitle,
                    fileOldTitle,
                    extension,
                    fileId,
                    context,
                    onOperateListener
                )
            })
    }

    /**
     * Copies a stream to a new file at target; REPLACE_EXISTING is the only accepted option, and
     * any other option raises an error before a file is touched.
     */
    @Throws(IOException::class)
    internal fun copy(inputStream: InputStream, target: Path, totalBytes: Long, bufferedListener: OnBufferedListener?,
                     vararg options: CopyOption): Long {
        // ensure not null before opening file
        Objects.requireNonNull(inputStream)
        // check for REPLACE_EXISTING
        var replaceExisting = false
        for (opt in options) {
            // The check uses identity, so only the StandardCopyOption constant itself counts.
            if (opt === StandardCopyOption.REPLACE_EXISTING) {
                replaceExisting = true
            } else {
                if (opt == null) throw NullPointerException("options contains 'null'")
                throw UnsupportedOperationException("$opt not supported")
            }
        }
        val inputBufferedStream = BufferedInputStream(inputStream)
        // attempt to delete an existing file
        var ex: SecurityException? = null
        if (replaceExisting) {
            try {
                // A SecurityException from the delete is kept rather than thrown, so the create
                // step below decides which error the caller sees.
                Files.deleteIfExists(target)
            } catch (se: SecurityException) {
                ex = se
            }
        }
        var outputBufferedStream: BufferedOutputStream
        // attempt to create target file. If it fails with
        // FileAlreadyExistsException then it may be because the security
        // manager prevented us from deleting the file, in which case we just
        // throw the SecurityException.
        outputBufferedStream = try {
            // CREATE_NEW makes the open fail if the file is still present, which happens when
            // REPLACE_EXISTING was not given or the delete did not go through.
            val targetStream = Files.newOutputStream(target, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)
            BufferedOutputStream(targetStream)
        } catch (fae: FileAlreadyExistsException) {
            // When the file remains because the delete was refused, the saved SecurityException is
            // thrown instead of FileAlreadyExistsException.
            if (replaceExisting && ex != null) throw ex
            throw fae
        }
        // do the copy
        mCopyBufferedInputStream = inputBufferedStream
        mCopyBufferedOutputStream = outputBufferedStream
        return copy(inputBufferedStream, outputBufferedStream, totalBytes, bufferedListener)
    }

    /**
     * Unlike the private writer, this one records its streams for cancelWriteFile and reports
     * percentage progress.
     */
    internal fun writeFile2MediaStore(inputStream: BufferedInputStream?, outputStream: BufferedOutputStream?,
                                     bufferedListener: OnBufferedListener?): Boolean {
        mWriterBufferedInputStream = inputStream
        mWriterBufferedOutputStream = outputStream
        inputStream?.let { ins ->
            outputStream?.let { os ->
                try {
                    var sum = 0
                    val buffer = ByteArray(BUFFER_SIZE_MIN)
                    // As in copy, progress is based on this estimate; with available = 2048, each
                    // 1024-byte chunk adds 50.0.
                    val available = ins.available()
                    var readLength: Int
                    while (ins.read(buffer).also { readLength = it } != -1) {
                        sum += readLength
                        // Writes through the field, which cancelWriteFile closes, so a cancel also
                        // makes the writes fail.
                        mWriterBufferedOutputStream?.write(buffer, 0, readLength)
                        bufferedListener?.buffered(sum.toDouble() / available * 100)
                    }
                    // The return runs the finally block first, so the streams are always closed
                    // before the result reaches the caller.
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    close(mWriterBufferedInputStream)
                    close(mWriterBufferedOutputStream)
                }
            }
        }
        return false
    }

    /**
     * Sends a rename down one of four paths by mode (VIDEO or FOLDER) and by whether the path is
     * on the SD card; any other mode does nothing and makes no callback.
     */
    private suspend fun renameBlock(
        fragment: Fragment,
        path: String?,
        newName: String?,
        mode: OperateModeEnum,
        id: Long,
        listener: OnOperateListener?
    ) {
        // The work runs on the caller's IO scope and is not tied to the fragment's lifecycle;
        // requireContext throws if the fragment is detached by then.
        run {
            // Null or empty input fails at once with an empty list, before any file is touched.
            if (path.isNullOrEmpty() || newName.isNullOrEmpty()){
                withContext(Dispatchers.Main) {
                    listener?.onOperateError(OperateEnum.RENAME, arrayListOf())
                }
                return
            }
            val file = File(path)
            if (mode == OperateModeEnum.VIDEO) {
                if (!SAFUtils.isSdCardByPath(path)){
                   // For /sdcard/Movies/clip.mp4 and newName "trip", this passes folder
                   // /sdcard/Movies, old title "clip" and extension "mp4", and renameTitledBlock
                   // then builds "trip.mp4".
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
                        // SD-card video renames go to startRename on the main thread, since that
                        // path needs the fragment.
                        startRename(fragment, path, newName, file, id, listener)
                    }
                }
            }else if (mode == OperateModeEnum.FOLDER) {
                if (!SAFUtils.isSdCardByPath(path)) {
                    val oldFile = File(path)
                    val parentFile = oldFile.parent
                    // For /storage/x/Old and newName New, the new path is /storage/x/New; a bare
                    // name with no parent uses newName on its own.
                    val newPath = if (parentFile==null) newName else parentFile + File.separator + newName
                    val newFile = File(newPath)
                    // An existing target is reported as RenamedException, and the folder is left
                    // as it is.
                    if (!newFile.exists()) {
                        val result = oldFile.renameTo(newFile)
                        if (result){
                            // scanFiles scans every file below the folder under its new and its old
                            // path, with one callback for each.
                            val expectedScanCount = newFile.walk().count { it.isFile } * 2
                            // Each rename collects its own results; the callbacks may come on
                            // different threads.
                            val scanFileList = mutableListOf<FileBean>()
                            // An empty folder gives no scan callbacks at all, so success has to be
                            // reported here; scanFiles then finds no files and calls back nothing.
                            if (expectedScanCount == 0) {
                                withContext(Dispatchers.Main) {
                                    listener?.onOperateSuccess(OperateEnum.RENAME, scanFileList)
                                }
                            }
                            // 对文件夹里的每个视频都进行扫描，待所有扫描后才去显示
                            scanFiles(fragment.requireContext(), oldFile, newFile) { path: String?, uri: Uri? ->
                                val fileBean = FileBean()
                                // A null path leaves the FileBean's default path in place.
                                if (path != null) {
                                    fileBean.path = path
                                }
                                fileBean.uri = uri
                                // Success fires once every scan has called back.
                                synchronized(scanFileList) {
                                    scanFileList.add(fileBean)
                                    // Equality fires success exactly once, on the last callback: a
                                    // folder with three files expects six callbacks.
                                    if (expectedScanCount == scanFileList.size){
                                        // The scan callback is not inside a coroutine, so a new
                                        // MainScope is used to reach the main thread.
                                        MainScope().launch(Dispatchers.Main){
                                            listener?.onOperateSuccess(OperateEnum.RENAME, scanFileList)
                                        }
                                    }
                                }
                            }
                        }else{
                            // A failed renameTo reports an empty list rather than an exception.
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
                        // SD-card folder renames go through SAF: the permission check comes first,
                        // and the rename runs on the main thread in its callback, with results
                        // delivered through RenameCallback.
                        SAFUtils.checkAndRequestSafPermission(fragment, path) {
                            MainScope().launch(Dispatchers.Main) {
                                SAFUtils.rename(fragment.requireContext(), path, newName, RenameCallback(listener))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the MediaStore row by id and, on older storage models, renames the file on disk as
     * well; for any mode other than VIDEO it returns without a callback.
     */
    private suspend fun renameTitledBlock(mode: OperateModeEnum, fileFolderPath: String?, fileNewTitle: String?, fileOldTitle: String?, extension: String?, fileId: Long, context: Context, onOperateListener: OnOperateListener?){
        if (mode != OperateModeEnum.VIDEO){
            return
        }
        try {
            // Any missing part is reported as a plain Exception, and nothing is changed.
            if (fileFolderPath.isNullOrEmpty() || fileNewTitle.isNullOrEmpty() || fileOldTitle.isNullOrEmpty() || extension.isNullOrEmpty()){
                withContext(Dispatchers.Main) {
                    onOperateListener?.run {
                        onOperateError(OperateEnum.RENAME, Exception())
                    }
                }
                return
            }
            // With title "trip" and extension "mp4" this gives "trip.mp4"; the old name is built
            // the same way to find the current file.
            val newDisplayName = "${fileNewTitle}.${extension}"
            val oldDisplayName = "${fileOldTitle}.${extension}"
            val file = File(fileFolderPath, newDisplayName)

            val contentValues = ContentValues()
            contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, newDisplayName)
            // DATA is written only below Android R; from R on, the update sets only DISPLAY_NAME.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                contentValues.put(MediaStore.Video.Media.DATA, file.path)
            }
            // The row is addressed by its id both in the URI and in the _ID selection.
            val uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileId)
            //重命名数据库
            if (context.contentResolver.update(uri, contentValues, "${MediaStore.Video.Media._ID} = ?", arrayOf(fileId.toString())) > 0) {
                //重命名文件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                    // On R and above, success follows the row update alone; this code makes no
                    // File rename.
                    val fileBean = FileBean(id = fileId, path = file.path, title = fileNewTitle, displayName = newDisplayName)
                    withContext(Dispatchers.Main) {
                        onOperateListener?.onOperateSuccess(OperateEnum.RENAME, mutableListOf(fileBean))
                    }
                    return
                }
                //版本低于Android Q或使用旧版外部存储
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()){
                    // Below Q, or with legacy external storage, the file on disk is renamed here
                    // after the database update.
                    if (File(fileFolderPath, oldDisplayName).renameTo(file)){
                        val fileBean = FileBean(id = fileId, path = file.path, title = fileNewTitle, displayName = newDisplayName)
                        withContext(Dispatchers.Main) {
                            onOperateListener?.onOperateSuccess(OperateEnum.RENAME, mutableListOf(fileBean))
                        }
                        return
                    }else{
                        withContext(Dispatchers.Main) {
                            // At this point the MediaStore row already carries the new name while
                            // the disk rename has failed; the row is not changed back.
                            onOperateListener?.onOperateError(OperateEnum.RENAME, RenameFailedException())
                        }
                        return
                    }
                }else{
                    // On Q with scoped storage, success is reported after the database update
                    // only.
                    val fileBean = FileBean(id = fileId, path = file.path, title = fileNewTitle, displayName = newDisplayName)
                    withContext(Dispatchers.Main) {
                        onOperateListener?.onOperateSuccess(OperateEnum.RENAME, mutableListOf(fileBean))
                    }
                    return
                }
            }else{
                withContext(Dispatchers.Main) {
                    // Zero updated rows means no row matched the id, and nothing on disk is
                    // touched.
                    onOperateListener?.onOperateError(OperateEnum.RENAME, RenameFailedException())
                }
                return
            }

        }catch (e: Exception){
            e.printStackTrace()
            // The caught exception itself goes to the listener, on the main thread like every
            // other result.
            withContext(Dispatchers.Main) {
                onOperateListener?.onOperateError(OperateEnum.RENAME, e)
            }
        }

    }

    /**
     * Rename Fail
     * */
    private suspend fun renameFailed(listener: OnOperateListener?) {
        // These helpers call the listener on the current thread without switching dispatcher, so
        // the caller must already be on the thread the listener expects.
        listener?.onOperateError(OperateEnum.RENAME, ArrayList())
    }

    /**
     * Rename Success
     * */
    private suspend fun renameSucceeded(listener: OnOperateListener?, fileBean: FileBean) {
        // Reports one FileBean wrapped in a new mutable list.
        listener?.onOperateSuccess(
            OperateEnum.RENAME,
            mutableListOf(fileBean)
        )
    }

    /**
     * Rename Success
     * */
    private suspend fun renameSucceededAgain(listener: OnOperateListener?, fileBean: FileBean) {
        // Same report as renameSucceeded.
        listener?.onOperateSuccess(
            OperateEnum.RENAME,
            mutableListOf(fileBean)
        )
    }
}
