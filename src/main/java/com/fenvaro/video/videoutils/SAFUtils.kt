/*
 * Gives the app write access to a removable storage volume through the Storage Access Framework,
 * then runs file operations on that volume by document URI. One of the request paths
 * (requestSafPermission, openTree or the volume-root intents) opens the system picker.
 * onSafActivityResult or handleTreeAction then takes a persistable grant, caches the tree URI in
 * safParentRootUri and saves it to shared preferences. getRootUri later reads that grant back and
 * checks it against the persisted permissions, and getDocumentUri walks from the tree root to a
 * path by matching folder names relative to mSdPath. Copy, move, delete, rename and folder
 * creation all start from those two lookups, so initSd must have filled mSdPath and a grant must
 * exist before they can succeed; the asynchronous variants work on Dispatchers.IO inside scope and
 * hand their result to a callback on the main thread.
 */
package com.fenvaro.video.videoutils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.UriPermission
import android.net.Uri
import android.os.Build
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.DocumentsContract
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import com.fenvaro.video.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream

/**
 * Process-wide singleton: the cached grant, the volume path and the path lists are shared by every
 * caller and keep their values until the process ends, apart from what release resets.
 */
object SAFUtils {
    /**
     * Only getSdCode returns this; no launch in this object uses it as a default request code.
     */
    const val REQUEST_SDCARD_PERMISSION = 12109
    /**
     * Request code for the createAccessIntent launch below API 29; onSafActivityResult accepts it
     * alongside OPEN_TREE_CODE.
     */
    const val REQUEST_SAF_PERMISSION = 12110
    /**
     * Used by openTree and as the default for requestVolumeRootSafPermission; both result handlers
     * treat it the same as REQUEST_SAF_PERMISSION.
     */
    const val OPEN_TREE_CODE = 12111
    const val CLIP_TYPE_COPY = 0
    const val CLIP_TYPE_MOVE = 1
    private const val TAG = "SAFUtils"
    /**
     * Holds CLIP_TYPE_COPY or CLIP_TYPE_MOVE for callers; it starts as copy and nothing in this
     * object changes it.
     */
    var clipType = CLIP_TYPE_COPY
    /**
     * Set by callers; when true, isSdCardStorage and isSdCardByPath stop treating non-primary
     * paths as SD card storage on API 30 and above.
     */
    var hasAllFilePermission = false
    /**
     * Written only by initSd, on the IO dispatcher, and set to "" when there is no second volume
     * path. moveTo, delete, deleteBySync, doCopy and doCopyFromInternal read it directly, so
     * reading it before initSd has finished throws UninitializedPropertyAccessException; some of
     * those calls catch that and report false.
     */
    lateinit var mSdPath: String
    /** mSdPath, or null until initSd has set it. */
    private val sdPath: String? get() = if (this::mSdPath.isInitialized) mSdPath else null
    /**
     * Tree URI of the active grant, set by the result handlers and by getRootUri; release leaves
     * it in place.
     */
    private var safParentRootUri: Uri? = null
    /**
     * The root the caller is browsing, which isSdCardStorage classifies; it is empty until init
     * runs and again after release.
     */
    private var currentRoot: String = ""

    /**
     * Filled by callers; this object only clears the two lists in release.
     */
    var documentParentPathList = mutableListOf<String>()
    var documentPathList = mutableListOf<String>()

    /**
     * Created on first use. SupervisorJob keeps one failed operation from cancelling the others,
     * and Dispatchers.Main makes every launched block, and so every result callback, start on the
     * main thread.
     */
    internal val scope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    fun init(currentRoot: String) {
        SAFUtils.currentRoot = currentRoot
    }
    /**
     * Returns at once; mSdPath is set only after the IO block has run, and gets "" when
     * getSdVolumePath finds no second volume, so a caller that needs the path right away still
     * sees it uninitialised.
     */
    fun initSd(context: Context) {
        scope.launch {
            withContext(Dispatchers.IO) {
                mSdPath = getSdVolumePath(context) ?: ""
            }
        }
    }

    /**
     * Resets only the browsing state; safParentRootUri and mSdPath keep their values.
     */
    fun release() {
        currentRoot = ""
        documentPathList.clear()
        documentParentPathList.clear()
    }

    /**
     * When the path does not resolve to a document under a stored grant, the permission flow
     * starts and hasPermission is not called; the caller has to retry once onSafActivityResult has
     * handled the picker result.
     */
    fun Activity.checkAndRequestSafPermission(path: String, hasPermission: () -> Unit) {
        if (!hasSafPermission(path, this)) {
            requestSafPermission(path)
        } else {
            hasPermission()
        }
    }

    fun Fragment.checkAndRequestSafPermission(path: String, hasPermission: () -> Unit) {
        if (!hasSafPermission(path, requireContext())) {
            requestSafPermission(path)
        } else {
            hasPermission()
        }
    }

    /**
     * Non-extension form with its own JVM name, so Java callers can pass the fragment explicitly;
     * it only delegates.
     */
    @JvmName("checkAndRequestSafPermissionFor")
    fun checkAndRequestSafPermission(fragment: Fragment, path: String, hasPermission: () -> Unit) =
        fragment.checkAndRequestSafPermission(path, hasPermission)

    @TargetApi(29)
    fun getStorageVolumeUri(context: Context, file: File): Uri {
        val uuid = getStorageVolumeId(context, file)
        return if (uuid.isEmpty()) {
            Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A")
        } else {
            Uri.parse(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", uuid).toString() + "%3A")
        }
    }

    /** The id of the volume holding the file, "primary" for the primary volume or none found. */
    private fun getStorageVolumeId(context: Context, file: File): String {
        // A missing storage service, or a file that lies on no known volume, falls back to
        // "primary".
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager?
        val volume = storageManager?.getStorageVolume(file)
        // A non-primary volume without a uuid also maps to "primary".
        return if (volume == null || volume.isPrimary) "primary" else volume.uuid ?: "primary"
    }

    /**
     * 申请SDCard读写权限
     *
     * @param file        相关file
     */
    @TargetApi(29)
    fun Fragment.requestVolumeRootSafPermission(file: File, requestCode: Int = OPEN_TREE_CODE) {
        // When no intent can be built, nothing is launched and the caller gets no result.
        volumeRootTreeIntent(requireContext(), file)?.let { startActivityForResult(it, requestCode) }
    }

    @TargetApi(29)
    fun Activity.requestVolumeRootSafPermission(file: File, requestCode: Int = OPEN_TREE_CODE) {
        volumeRootTreeIntent(this, file)?.let { startActivityForResult(it, requestCode) }
    }

    /**
     * Looks up the volume by the id from getStorageVolumeId, falls back to the primary volume when
     * no volume has that uuid, and asks it for a picker intent opened at its root. Assigning flags
     * replaces whatever flags createOpenDocumentTreeIntent had set.
     */
    @TargetApi(29)
    private fun volumeRootTreeIntent(context: Context, file: File): Intent? {
        val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager? ?: return null
        val uuid = getStorageVolumeId(context, file)
        val volume: StorageVolume? = if (uuid != "primary") {
            storageManager.storageVolumes.firstOrNull { it.uuid == uuid }
        } else {
            storageManager.primaryStorageVolume
        }
        val intent = (volume ?: storageManager.primaryStorageVolume).createOpenDocumentTreeIntent()
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        return intent
    }

    /**
     * On API 29 exactly, an explanation dialog comes first and the picker opens only after OK;
     * dismissing the dialog requests nothing. Other versions go straight to
     * requestSDCardPermission.
     */
    fun Activity.requestSafPermission(path: String) {
        if (buildIsQ()) {
            AlertDialog.Builder(this).setMessage(R.string.permission_sd_root)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    requestSDCardPermission(path)
                }.show()
        } else {
            requestSDCardPermission(path)
        }
    }

    fun Fragment.requestSafPermission(path: String) {
        if (buildIsQ()) {
             // Shows the dialog from a new main-thread coroutine, so the call may come from any
             // thread; requireContext throws if the fragment has been detached by the time it
             // runs.
             MainScope().launch {
                AlertDialog.Builder(requireContext()).setMessage(R.string.permission_sd_root)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        requestSDCardPermission(path)
                    }.show()
            }
        } else {
            requestSDCardPermission(path)
        }
    }

    /**
     * Only OK runs positiveClick; cancelling or dismissing the dialog does nothing.
     */
    fun Context.showDeleteDialog(positiveClick: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.sd_card_delete))
            .setMessage(getString(R.string.sd_card_delete_tip))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                positiveClick()
            }
            .create().show()
    }

    private fun buildR(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    /**
     * Always false.
     */
    private fun buildDownN(): Boolean {
        return false
    }
    /**
     * True only on API 29, not on later versions.
     */
    private fun buildIsQ(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
    }

    /**
     * Reports whether mSdPath is set; if it is not, this starts initSd and returns false, so the
     * first call fails even though a later one may find the path ready.
     */
    private fun checkSdPath(context: Context): Boolean {
        if (!this::mSdPath.isInitialized) {
            Log.d(TAG, "初始化checkSdPath")
            initSd(context)
            return false
        } else return true
    }

    /**
     * From API 29 the generic tree picker opens. Below that, createAccessIntent(null) asks for the
     * whole volume holding mSdPath and launches with REQUEST_SAF_PERMISSION. Nothing is launched
     * when mSdPath is not ready yet or when no volume or intent is found, and any exception is
     * printed and dropped.
     */
    private fun Activity.requestSDCardPermission(sdCardRootPath: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                openTree()
                return
            }
            if (checkSdPath(this)) {
                val file = File(mSdPath)
                val storageManager = getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val storageVolume = storageManager.getStorageVolume(file)
                val intent = if (storageVolume != null) {
                    storageVolume.createAccessIntent(null)
                } else {
                    return
                }
                if (intent != null) {
                    intent.addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    startActivityForResult(intent, REQUEST_SAF_PERMISSION)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun Fragment.requestSDCardPermission(sdCardRootPath: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                openTree()
                return
            }
            val hostActivity = activity
            // A detached fragment skips checkSdPath and reads mSdPath directly; an unset path then
            // throws and lands in the catch below.
            if (hostActivity == null || checkSdPath(hostActivity)) {
                val file = File(mSdPath)
                // With no context the cast fails, and the catch below swallows the exception.
                val storageManager = context?.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val storageVolume = storageManager.getStorageVolume(file)
                val intent = storageVolume?.createAccessIntent(null)
                if (intent != null) {
                    intent.addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    startActivityForResult(intent, REQUEST_SAF_PERMISSION)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the picker with no starting location; the result arrives with OPEN_TREE_CODE for
     * onSafActivityResult.
     */
    private fun Activity.openTree() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        startActivityForResult(intent, OPEN_TREE_CODE)
    }

    private fun Fragment.openTree() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.addFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        startActivityForResult(intent, OPEN_TREE_CODE)
    }

    /**
     * True only when a stored grant exists and the path resolves to an existing document under it.
     * A path that does not exist yet therefore reports no permission, even inside a granted tree.
     */
    fun hasSafPermission(path: String, context: Context): Boolean {
        return getDocumentUri(context, path) != null
    }

    /**
     * Work only runs below API 30; on 30 and above results gets false at once.
     */
    fun moveTo(
        context: Context,
        sourceFilePaths: List<String>,
        sourceFileParentPaths: MutableList<String>,
        targetFileParentPath: String,
        results: (Boolean) -> Unit
    ) {
        // Each item is moved with DocumentsContract.moveDocument, which takes the source document,
        // its current parent and the target folder as URIs from the granted tree. An item whose
        // URIs do not resolve, or whose move throws, marks the batch failed while the loop goes
        // on, so results(true) means every item moved.
        scope.launch {
            var isSuccess: Boolean
            if (Build.VERSION.SDK_INT < 30) {
                isSuccess = withContext(Dispatchers.IO) {
                    try {
                        // Without a grant the whole batch reports false before any item is tried;
                        // an unset mSdPath throws here and the outer catch turns it into false.
                        getRootUri(context, mSdPath) ?: return@withContext false
                        var moved = true
                        for (i in sourceFilePaths.indices) {
                            try {
                                val sourceDocumentUri = getDocumentUri(context, sourceFilePaths[i])
                                val newParentUri = getDocumentUri(context, targetFileParentPath)
                                // The parent list is read at the same index, so it must be at
                                // least as long as sourceFilePaths; with a shorter list the extra
                                // items throw and count as failed.
                                val sourceParentUri = getDocumentUri(context, sourceFileParentPaths[i])
                                if (sourceDocumentUri != null && sourceParentUri != null && newParentUri != null) {
                                    DocumentsContract.moveDocument(
                                        context.contentResolver,
                                        sourceDocumentUri,
                                        sourceParentUri,
                                        newParentUri
                                    )
                                } else moved = false
                            } catch (e: Exception) {
                                e.printStackTrace()
                                moved = false
                                if (e.message?.contains("exists") == true) {
                                    scope.launch(Dispatchers.Main) {
                                        e.message
                                    }
                                }
                            }
                        }
                        moved
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }
                results(isSuccess)
            } else results(false)
        }
    }


    fun copyTo(
        context: Context,
        sourceFilePaths: List<String>,
        targetFileParentPath: String,
        results: (Boolean) -> Unit
    ) {
        // Copies documents that already sit under the granted tree into another folder of that
        // tree. With no grant, results(false) comes straight away. Items whose target, source or
        // new document cannot be resolved are skipped without changing the result; only a failed
        // doCopy or an exception gives false.
        scope.launch {
            var isSuccess: Boolean
            if (getRootUri(context, sdPath) == null) {
                results(false)
                return@launch
            }
            isSuccess = withContext(Dispatchers.IO) {
                try {
                    var copied = true
                    for (i in sourceFilePaths.indices) {
                        // Joins the first three "/" segments: "/storage/AB12-34CD/Movies" splits
                        // into "", "storage", "AB12-34CD", "Movies" and gives
                        // "/storage/AB12-34CD". A target with fewer than three segments ends the
                        // whole block with true before anything is copied.
                        val currentRootName = targetFileParentPath.split("/").let {
                            if (it.size >= 3) it[0] + File.separator + it[1] + File.separator + it[2] else return@withContext true
                        }
                        if (targetFileParentPath.contains(currentRootName)) {
                            getDocumentUri(
                                context,
                                targetFileParentPath
                            )?.let { newParentUri ->
                                DocumentFile.fromTreeUri(context, newParentUri)?.let { targetFolderDocumentFile ->
                                    val sourceFile = File(sourceFilePaths[i])
                                    // The source must exist as a local File, but its bytes are
                                    // read through its document URI, not through the File.
                                    if (sourceFile.exists()) {
                                        getDocumentUri(context, sourceFilePaths[i])?.let { sourceDocumentUri ->
                                            val sourceDocumentFile = DocumentFile.fromTreeUri(context, sourceDocumentUri)
                                            // The target document is created before copying; a
                                            // failed copy deletes it and fails the batch.
                                            targetFolderDocumentFile.createFile(sourceDocumentFile?.type ?: "", sourceFile.name)?.let {
                                                if (!doCopy(context, sourceDocumentUri, it.uri)) {
                                                    it.delete()
                                                    copied = false
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    copied
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            results(isSuccess)
        }
    }


    fun createFile(mimeType: String, path: String) {
        val currentFolderName = File(path).name
        File(path).parentFile?.path
    }

    /**
     * Creates newName inside targetFileParentPath through the granted tree and returns true only
     * when createDirectory returns a document. False comes back when there is no grant, when the
     * parent does not resolve, when the path has fewer than three "/" segments (the index throws
     * and is caught) or when the create fails.
     */
    fun createFolder(context: Context, targetFileParentPath: String, newName:String):Boolean{
        getRootUri(context, sdPath)?.let { treeUri ->
        try {
            val currentRootName = targetFileParentPath.split("/").let {
                it[0] + File.separator + it[1] + File.separator + it[2]
            }
            if (targetFileParentPath.contains(currentRootName)) {
                val targetFolderDocumentFileUri = getDocumentUri(context, targetFileParentPath)
                Log.d(TAG, "targetFolderDocumentFileUri:${targetFolderDocumentFileUri}")
                targetFolderDocumentFileUri?.let { targetFolderDocumentFileUri ->
                    val targetFolderDocumentFile =
                        DocumentFile.fromTreeUri(context, targetFolderDocumentFileUri)
                    targetFolderDocumentFile?.let { targetFolderDocumentFile ->
                        targetFolderDocumentFile.createDirectory(newName)?.let {
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
        return false
    }

    // Collects the missing folders up to the first existing parent, then creates them from the top down.
    private fun checkFolder(context: Context, path: String, list: MutableList<File>) {
        val file = File(path)
        // If the path already exists nothing happens, and if no existing ancestor is found before
        // the filesystem root, nothing is created.
        if (!file.exists()) {
            list.add(file)
            val parentFile = file.parentFile
            if (parentFile != null) {
                if (parentFile.exists()) {
                    // Reversing puts the top-most missing folder first, so each createFolder call
                    // finds its parent already made. For "/storage/AB12-34CD/a/b", with a and b
                    // missing, the list is b, a; creation then makes a in "/storage/AB12-34CD" and
                    // b in "/storage/AB12-34CD/a".
                    doCreatePathFolder(context, list.reversed())
                    return
                }
                checkFolder(context, parentFile.path, list)
            }
        }
    }

    /**
     * The result of each createFolder is ignored, so a failed level does not stop the next one,
     * which then finds no parent.
     */
    private fun doCreatePathFolder(context: Context, list: List<File>) {
        for (file in list) {
            file.parentFile?.path?.let { parentPath ->
                createFolder(context, parentPath, file.name)
            }
        }
    }

    /**
     * Returns null when there is no grant, when mSdPath is unset (checkSdPath then starts initSd
     * for a later call) or when any path segment is missing from the tree.
     */
    fun getDocumentUri(context: Context, path: String): Uri? {
        getRootUri(context, path)?.let { treeUri ->
            checkSdPath(context)
            val rootFile: DocumentFile? = DocumentFile.fromTreeUri(context, treeUri)
            rootFile?.let { root ->
                val thisDocumentFile = findDocumentFile(root, path)
                Log.d(TAG, "找回来的thisDocumentFile:${thisDocumentFile?.uri}")
                return thisDocumentFile?.uri
            }
        }
        return null
    }

    /**
     * Maps a filesystem path under mSdPath to a document by walking names down from the tree root.
     * A path equal to mSdPath matches only a tree granted at the volume root whose display name
     * equals the path's last folder name. Any other path has mSdPath plus "/" stripped, and each
     * remaining segment is looked up with findFile. With mSdPath "/storage/AB12-34CD" and path
     * "/storage/AB12-34CD/Movies/a.mp4", the walk looks up "Movies" in the root, then "a.mp4"
     * inside it.
     */
    private fun findDocumentFile(documentFile: DocumentFile, path: String): DocumentFile? {
        if (!this::mSdPath.isInitialized) {
            return null
        }
        // For a tree URI path such as "/tree/AB12-34CD:Movies", sdName is the part after the colon,
        // "Movies"; it is empty when the tree is the volume root.
        var sdName = documentFile.uri.path?.split(":")?.last()
        if (path == mSdPath) {
            return if (sdName == null || sdName.isEmpty()) {
                val targetName = File(path).name
                if (targetName == documentFile.name) {
                    documentFile
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            val segments = path.replace(mSdPath + "/", "").split("/")
            var found: DocumentFile? = null
            for (index in segments.indices) {
                // A missing segment ends the walk with found null.
                found = (if (index == 0) documentFile else found ?: break).findFile(File(segments[index]).name)
            }
            // When the tree was granted on a subfolder and the path is exactly that folder, for
            // example tree ":Movies" and path mSdPath + "/Movies", the tree root itself is
            // returned in place of the walk's result.
            return if (sdName != null && path.contains(sdName) && path.replace(mSdPath, "") == "/"+sdName) {
                Log.d(TAG, "path对上了：$sdName")
                documentFile
            } else {
                found
            }
        }
    }

    /**
     * Deletes each path that resolves to a document and reports on the main thread. Paths that do
     * not resolve are skipped and still count as success, while the first thrown exception stops
     * the loop with false and leaves later paths untouched.
     */
    fun delete(
        context: Context,
        sourceFilePaths: MutableList<String>,
        result: (Boolean) -> Unit
    ) {
        scope.launch {
            val isSuccess = withContext(Dispatchers.IO) {
                try {
                    // No grant gives false through the elvis below; an unset mSdPath throws and
                    // the outer catch gives false.
                    return@withContext getRootUri(context, mSdPath)?.let { treeUri ->
                        try {
                            for (i in sourceFilePaths.indices) {
                                try {
                                    getDocumentUri(context, sourceFilePaths[i])?.let { sourceDocumentUri ->
                                        DocumentsContract.deleteDocument(context.contentResolver, sourceDocumentUri)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return@withContext false
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return@withContext false
                        }
                        true
                    } ?: false
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            result(isSuccess)
        }
    }

    fun deleteBySync(
        context: Context,
        sourceFilePaths: MutableList<String>
    ): Boolean {
        // True only when some path resolved to a document and every such delete succeeded.
        var isSuccess = false
        var failed = false
        try {
            // Without a grant it returns false at once. An unset mSdPath throws and is caught
            // below, and the method still returns false because isSuccess was never set.
            getRootUri(context, mSdPath) ?: return false
            for (i in sourceFilePaths.indices) {
                try {
                    getDocumentUri(context, sourceFilePaths[i])?.let { sourceDocumentUri ->
                        isSuccess = DocumentsContract.deleteDocument(context.contentResolver, sourceDocumentUri)
                        // failed latches: with three paths where only the middle delete returns
                        // false, isSuccess ends true from the last path, but the result is false.
                        // Paths that do not resolve change neither flag.
                        failed = failed || !isSuccess
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    failed = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isSuccess && !failed
    }

    /**
     * Synchronous form of copyFromInternalTo for local files. True means the loop finished without
     * an exception, since the outcome of each doCopyFromInternal call is not collected. A target
     * with fewer than three "/" segments returns true before anything is copied.
     */
    fun copyFromInternalToBySync(
        context: Context,
        sourceFilePaths: MutableList<String>,
        targetFileParentPath: String
    ): Boolean {
        getRootUri(context, sdPath) ?: return false
        try {
            for (i in sourceFilePaths.indices) {
                val currentRootName = targetFileParentPath.split("/").let {
                    if (it.size >= 3) it[0] + File.separator + it[1] + File.separator + it[2] else return true
                }
                if (targetFileParentPath.contains(currentRootName)) {
                    getDocumentUri(context, targetFileParentPath)?.let { targetFileParentUri ->
                        DocumentFile.fromTreeUri(context, targetFileParentUri)?.let { targetFileParentDocumentFile ->
                            val fileFrom = File(sourceFilePaths[i])
                            if (fileFrom.exists()) {
                                doCopyFromInternal(context, fileFrom, targetFileParentDocumentFile, File(targetFileParentPath))
                            }
                        }
                    }
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Returns true for a copied file, and for a directory when every child was copied.
     */
    internal fun doCopyFromInternal(context: Context, sourceFile: File, toParentFolderDocumentFile:DocumentFile, fileTo: File): Boolean {
        getRootUri(context, mSdPath)?.let {
            // Names containing ".trashed" are left out. Such a file is neither copied nor a
            // directory, so it reaches the final false and marks its parent directory as not fully
            // copied.
            if (sourceFile.isFile && !sourceFile.name.contains(".trashed")) {
                return copyInternal(context, sourceFile, toParentFolderDocumentFile)
            }
            if (sourceFile.isDirectory) {
                val listFiles = sourceFile.listFiles()
                // Plain File path of the target folder, used only to test whether it exists on
                // disk and passed down as fileTo for the next level; the copy itself goes through
                // DocumentFile.
                val thisFileFolder = File(fileTo, sourceFile.name)
                var newToParentFolderDocumentFile: DocumentFile? = null
                var copied = true
                // If the target folder already exists on disk, the children are copied into it.
                if (thisFileFolder.exists().not()) {
                    newToParentFolderDocumentFile =
                        toParentFolderDocumentFile.createDirectory(sourceFile.name)
                    if (newToParentFolderDocumentFile == null) {
                        return false
                    }
                } else newToParentFolderDocumentFile = toParentFolderDocumentFile.findFile(sourceFile.name)
                // A directory that cannot be listed returns false; an empty one returns true once
                // its new folder exists.
                listFiles?.let { listFiles ->
                    listFiles.indices.forEach { i ->
                        if (newToParentFolderDocumentFile?.let { newToParentFolderDocumentFile ->
                            doCopyFromInternal(
                                context,
                                sourceFile = listFiles[i],
                                toParentFolderDocumentFile = newToParentFolderDocumentFile,
                                fileTo = thisFileFolder
                            )
                        } != true) copied = false
                    }
                } ?: return false
                return copied
            }
        } ?: return false
        return false
    }

    /**
     * Creates the target document in the given folder, with the MIME type from getMimeType, and
     * streams the file into it in 4 KiB chunks. It returns true once the stream is flushed, and
     * false when createFile returns null or an exception is thrown; both streams are closed in
     * finally.
     */
    private fun copyInternal(context: Context, fileFrom: File, parentToFolderDocumentFile: DocumentFile): Boolean {
        parentToFolderDocumentFile.createFile(getMimeType(fileFrom), fileFrom.name)?.let { parentToDocumentFile ->
                var fis: FileInputStream? = null
                var os: OutputStream? = null
                try {
                    fis = FileInputStream(fileFrom)
                    os = context.contentResolver.openOutputStream(parentToDocumentFile.uri)
                    val buffer = ByteArray(4 * 1024)
                    var read = 0
                    // read returns -1 at end of file, which ends the loop.
                    while (fis.read(buffer).also { read = it } > 0) {
                        os?.write(buffer, 0, read)
                    }
                    os?.flush()
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (os != null) {
                        os.close()
                    }
                    if (fis != null) {
                        fis.close()
                    }
                }
        }
        return false
    }

    /**
     * Copies local files or directories into the granted tree in the background. progress gets
     * each item's index and outcome as the loop runs, while results gets false only when there is
     * no grant or an exception ends the loop, so per-item failures reach the caller only through
     * progress. With three files where the second fails, progress sees (0, true), (1, false), (2,
     * true) and results gets true.
     */
    fun copyFromInternalTo(context: Context, sourceFilePaths: MutableList<String>, targetFileParentPath: String, progress:((Int, isSuccess:Boolean)->Unit)? = null, results: (Boolean) -> Unit) {
        scope.launch {
            if (getRootUri(context, sdPath) == null) {
                results(false)
                return@launch
            }
            val isSuccess = withContext(Dispatchers.IO) {
                try {
                    for (i in sourceFilePaths.indices) {
                        val currentRootName = targetFileParentPath.split("/").let {
                            if (it.size >= 3) it[0] + File.separator + it[1] + File.separator + it[2] else return@withContext true
                        }
                        var thisTaskSuccess = false
                        if (targetFileParentPath.contains(currentRootName)) {
                            getDocumentUri(context, targetFileParentPath)
                                ?.let { targetFileParentUri ->
                                    DocumentFile.fromTreeUri(context, targetFileParentUri)?.let { targetFileParentDocumentFile ->
                                        val fileFrom = File(sourceFilePaths[i])
                                        if (fileFrom.exists()) {
                                            thisTaskSuccess = doCopyFromInternal(
                                                context,
                                                fileFrom,
                                                targetFileParentDocumentFile,
                                                File(targetFileParentPath)
                                            )
                                        }
                                    }
                                }
                        }
                        // This runs inside withContext(Dispatchers.IO), so progress is called on a
                        // background thread, while results runs on the main thread.
                        progress?.invoke(i, thisTaskSuccess)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@withContext false
                }
                true
            }
            results(isSuccess)
        }
    }

    /**
     * A non-null intent must carry a URI, because data.data is force-unwrapped. The grant is made
     * persistable with read and write, cached in safParentRootUri and saved by putUri; a null
     * intent shows the failure toast.
     */
    @SuppressLint("WrongConstant")
    fun Activity.handleTreeAction(data: Intent?) {
        if (data != null) {
            val treeUri = data.data
            contentResolver?.takePersistableUriPermission(
                treeUri!!,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            safParentRootUri = treeUri
            putUri(this, treeUri.toString())
        } else {
            showToast(R.string.asf_permission_fail)
        }
    }

    @SuppressLint("WrongConstant")
    fun Activity.onSafActivityResult(requestCode: Int, intent: Intent?) {
        // Other request codes are ignored, so this can sit in a shared onActivityResult; a result
        // without a URI shows the failure toast.
        if (requestCode == REQUEST_SAF_PERMISSION || requestCode == OPEN_TREE_CODE) {
            if (intent != null && intent.data != null) {
                val treeUri = intent.data
                contentResolver?.takePersistableUriPermission(
                    treeUri!!,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                safParentRootUri = treeUri
                putUri(this, treeUri.toString())
            } else {
                showToast(R.string.asf_permission_fail)
            }
        }
    }

    /**
     * The grant is saved through requireContext, which throws if the fragment has been detached,
     * and the failure toast appears only while an activity is attached.
     */
    fun Fragment.onSafActivityResult(requestCode: Int, intent: Intent?) {
        if (requestCode == REQUEST_SAF_PERMISSION || requestCode == OPEN_TREE_CODE) {
            if (intent != null && intent.data != null) {
                val treeUri = intent.data
                context?.contentResolver?.takePersistableUriPermission(
                    treeUri!!,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                safParentRootUri = treeUri
                putUri(requireContext(), treeUri.toString())
                return
            }
            activity?.showToast(R.string.asf_permission_fail)
        }
    }

    /**
     * Copies bytes between two document URIs: the source is opened read-only as a file descriptor
     * and the target through openOutputStream. It returns true after the full copy, and false with
     * no grant, when no descriptor is returned or on an exception. mSdPath is read before the try,
     * so an unset path throws to the caller.
     */
    internal fun doCopy(context: Context, sourceDocumentUri: Uri, targetDocumentUri: Uri):Boolean {
        getRootUri(context, mSdPath) ?: return false
        var fis: FileInputStream? = null
        var os: OutputStream? = null
        try {
            // use closes the descriptor, while fis and os are kept in outer variables so the
            // finally block can close the streams on every path.
            return context.contentResolver.openFileDescriptor(sourceDocumentUri, "r")?.use { pfd ->
                val inputStream = FileInputStream(pfd.getFileDescriptor())
                fis = inputStream
                os = context.contentResolver.openOutputStream(targetDocumentUri)
                val buffer = ByteArray(4 * 1024)
                var read = 0
                while (inputStream.read(buffer).also { read = it } > 0) {
                    os?.write(buffer, 0, read)
                }
                os?.flush()
                true
            } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            os?.flush()
            fis?.close()
            os?.close()
        }
    }

    /**
     * The cached safParentRootUri wins over everything, so once a grant is taken or found, the
     * path argument no longer changes the result until the process restarts.
     */
    internal fun getRootUri(context: Context, path: String? = null): Uri? {
        // A null or empty path falls back to the key "uri". isFile is false for a path that does
        // not exist, so such a path uses its own last segment even when it names a file.
        val sdName = path?.takeIf { it.isNotEmpty() }?.let {
            if (File(it).isFile) {
                File(it).parentFile?.name ?: "uri"
            } else {
                File(it).name
            }
        } ?: "uri"
        Log.d(TAG, "getRootUri: $sdName")
        // The stored grant is looked up first under the volume's folder name, then under a key
        // derived from path; for a directory "/storage/AB12-34CD" the derived key is "AB12-34CD",
        // and for a file path it is the parent folder name.
        var uri = sdPath?.let { getUri(context, Uri.encode(File(it).name)) }
        uri  = uri ?: getUri(context, Uri.encode(sdName))
        // Runs only while nothing is cached. The stored string must still match a persisted write
        // grant; a revoked or read-only grant leaves safParentRootUri null, so the next call
        // checks again.
        safParentRootUri ?: uri?.let {
            val treeUri = Uri.parse(uri)
            safParentRootUri = getPermissibleRoot(context, treeUri)
        }
        return safParentRootUri
    }

    /**
     * Stores the tree URI in private preferences (mode 0) under the encoded display name of the
     * tree root. A null name encodes to null, so the key "uri" is used, and getRootUri finds the
     * entry only when this key matches one of the keys it derives.
     */
    private fun putUri(context: Context, uri: String) {
        context.getSharedPreferences("safLibSp", 0)?.let { sdSpFile ->
            sdSpFile.edit()?.also {
                val documentFile = DocumentFile.fromTreeUri(context, Uri.parse(uri))
                it.putString(Uri.encode(documentFile?.name) ?: "uri", uri).apply()
            }
        }
    }

    /**
     * A null name reads the "uri" key, and a missing entry gives null.
     */
    private fun getUri(context: Context, sdName: String?): String? {
        return context.getSharedPreferences("safLibSp", 0)?.getString(sdName ?: "uri", null)
    }

    fun getSdCode():Int{
        return REQUEST_SDCARD_PERMISSION
    }

    /**
     * Returns the URI only when it equals a persisted grant that includes write access; a
     * read-only or revoked grant gives null.
     */
    fun getPermissibleRoot(context: Context, uri: Uri?): Uri? {
        if (uri == null) return null
        val persistedUris: List<UriPermission> = context.contentResolver.persistedUriPermissions
        for (uriPermission in persistedUris) {
            if (uriPermission.uri == uri && uriPermission.isWritePermission) {
                return uriPermission.uri
            }
        }
        return null
    }

    /**
     * Takes the second entry of the volume path list as the removable volume, so with
     * "/storage/emulated/0" and "/storage/AB12-34CD" it returns the latter, and a single volume
     * gives null. Only NoSuchMethodException is caught; other reflection failures reach the
     * caller.
     */
    fun getSdVolumePath(context: Context): String? {
        try {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            // getVolumePaths is a hidden API, so it is reached through reflection.
            val getVolumePathsMethod = StorageManager::class.java.getMethod("getVolumePaths")
            val volumePaths = getVolumePathsMethod.invoke(storageManager) as Array<String>
            Log.d(TAG, "saf,volumePath.size:${volumePaths.size}")
            if (volumePaths.size > 1) {
                return volumePaths.get(1)
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * True when currentRoot is set and lies outside "/storage/emulated/0", except that with
     * hasAllFilePermission on API 30 and above it is always false. So "/storage/AB12-34CD" gives
     * true on API 29, false on API 30 with all-files access, and true on API 30 without it.
     */
    fun isSdCardStorage(): Boolean {
        return if (hasAllFilePermission) {
             if (currentRoot.isNullOrEmpty()) {
                false
            } else {
                 if (currentRoot.length > 0 && !currentRoot.startsWith("/storage/emulated/0") && buildR()) {
                    false
                } else {
                     (currentRoot.length > 0 && !currentRoot.startsWith("/storage/emulated/0"))
                }
             }
        } else {
            if (currentRoot.isNullOrEmpty()) {
                false
            } else {
               (currentRoot.length > 0 && !currentRoot.startsWith("/storage/emulated/0"))
            }
        }
    }

    /**
     * Applies the same test as isSdCardStorage to a given path, and also requires that the path is
     * not writable through File, so a location the app can already write directly does not count.
     */
    fun isSdCardByPath(path: String): Boolean {
        return if (hasAllFilePermission) {
            path.length > 0 && !path.startsWith("/storage/emulated/0") && !buildR() && !File(path).canWrite()
        } else {
            path.length > 0 && !path.startsWith("/storage/emulated/0") && !File(path).canWrite()
        }
    }

    /**
     * Renames synchronously through the granted tree. The new URI from renameDocument goes to
     * callback, and whether it is present decides the result; no grant, an unresolved path or an
     * exception gives false. Because getRootUri prefers the cached grant, sourceFilePath matters
     * for the lookup key only when nothing is cached yet.
     */
    fun rename(context: Context, sourceFilePath: String, displayName: String, callback: FileOperateCallback? = null):Boolean {
        if (getRootUri(context, sourceFilePath) == null) {
            callback?.rename(false, null)
            return false
        }
        var resultUri: Uri? = null
        try {
            getDocumentUri(context, sourceFilePath)?.let { sourceDocumentUri ->
                DocumentsContract.renameDocument(context.contentResolver, sourceDocumentUri, displayName)
            }?.let {
                resultUri = it
            }
            callback?.rename(resultUri != null, resultUri)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.rename(false, null)
            return false
        }
        return resultUri != null
    }

    /**
     * Receives rename outcomes; newNameUri is null whenever isSuccess is false.
     */
    interface FileOperateCallback{
        fun rename(isSuccess:Boolean, newNameUri:Uri?)
    }


}
