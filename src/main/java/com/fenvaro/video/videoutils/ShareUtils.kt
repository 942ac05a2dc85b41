package com.fenvaro.video.videoutils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 分享工具类
 */
object ShareUtils {
    /**
     * 分享文件
     * @param context
     * @param shareTitle 选择列表标题
     * @param uriStrings 分享文件 URI 字符串路径集合
     * @param mimeType 分享类型 eg:image/gif,text/plain
     */
    fun shareFilePaths(
        context: Context,
        shareTitle: String,
        uriStrings: List<String>,
        mimeType: String
    )
    {
        // Each string is parsed as given, with no check that it is a valid content or file URI.
        val uris = ArrayList<Uri>()
        for (uriString in uriStrings) {
            uris.add(Uri.parse(uriString))
        }
        // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as an ArrayList of Uri, and one MIME type
        // covers all items. An empty list still opens the chooser.
        val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            type = mimeType
        }
        // createChooser makes the system picker appear every time, even if a default share target
        // is set.
        context.startActivity(Intent.createChooser(sendIntent, shareTitle))
    }

    /**
     * 分享文件
     * @param context
     * @param shareTitle 选择列表标题
     * @param uriString 文件 URI 字符串路径
     * @param mimeType 分享类型 eg:image/gif,text/plain
     */
    fun shareFilePath(
        context: Context,
        shareTitle: String,
        uriString: String,
        mimeType: String
    ) {
        val uri = Uri.parse(uriString)
        // For a single item, ACTION_SEND takes one Uri in EXTRA_STREAM, not a list.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_STREAM, uri)
            type = mimeType
        }
        context.startActivity(Intent.createChooser(shareIntent, shareTitle))
    }

    /**
     * 分享文件
     * @param context
     * @param shareTitle 选择列表标题
     * @param shareUris 分享文件 URI 集合
     * @param mimeType 分享类型 eg:image/gif,text/plain
     */
    fun shareFileUris(
        context: Context,
        shareTitle: String,
        shareUris: ArrayList<Uri>,
        mimeType: String
    ) {
        val sendIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris)
            type = mimeType
        }
        context.startActivity(Intent.createChooser(sendIntent, shareTitle))
    }

    /**
     * 分享文件
     * @param context
     * @param shareTitle 选择列表标题
     * @param shareUri 文件 URI
     * @param mimeType 分享类型 eg:image/gif,text/plain
     */
    fun shareFileUri(
        context: Context,
        shareTitle: String,
        shareUri: Uri,
        mimeType: String
    ) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_STREAM, shareUri)
            type = mimeType
        }
        context.startActivity(Intent.createChooser(shareIntent, shareTitle))
    }
}
