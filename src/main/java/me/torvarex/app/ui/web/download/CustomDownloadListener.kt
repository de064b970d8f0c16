/*
 * Turns a WebView download request into one DownloadManager request and enqueues it, then shows a
 * toast saying whether queuing worked. The file name comes from URLUtil.guessFileName, which uses
 * the URL, the Content-Disposition header and the MIME type. That one name is used both as the
 * notification title and as the saved file name.
 */
package me.torvarex.app.ui.web.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import me.torvarex.app.common.ext.singleToast

/**
 * 网页中的下载链接交给系统下载管理器，下载到公共下载目录，进度和完成状态在通知栏显示。
 */
class CustomDownloadListener(private val context: Context) : DownloadListener {

    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        // A null or blank URL returns before anything else, so no toast appears for it.
        if (url.isNullOrBlank()) return
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
        // Anything thrown while building the request, getting the service or enqueuing ends in the
        // failure toast instead of propagating.
        runCatching {
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                setMimeType(mimetype)
                // 带上网页的登录状态和 UA，需要鉴权的文件也能下载
                CookieManager.getInstance().getCookie(url)?.let { addRequestHeader("Cookie", it) }
                userAgent?.let { addRequestHeader("User-Agent", it) }
                setTitle(fileName)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            }
            val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            manager.enqueue(request)
        }.onSuccess {
            // Success here means only that the download was queued, not that it finished.
            singleToast("开始下载 $fileName")
        }.onFailure {
            singleToast("下载失败")
        }
    }
}
