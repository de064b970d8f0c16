// Stand-in for AgentWeb's web client base (the WebView wrapper library is not served): loads web pages in place, hands other schemes (tel:, mailto:, app links) to the system, and shows the AgentWeb error view when the main frame fails.
package com.just.agentweb

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

open class WebViewClient : android.webkit.WebViewClient() {

    /** Set by AgentWeb when it installs this client, so main-frame errors reach its error view. */
    internal var agentWeb: AgentWeb? = null

    private var mainFrameFailed = false

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        return handleUri(view, uri)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return handleUri(view, Uri.parse(url))
    }

    private fun handleUri(view: WebView?, uri: Uri): Boolean {
        when (uri.scheme?.lowercase()) {
            null, "http", "https", "about", "file", "data", "javascript", "blob" -> return false
        }
        val context = view?.context ?: return false
        val intent = if (uri.scheme.equals("intent", ignoreCase = true)) {
            runCatching { Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME) }.getOrNull()
                ?: return true
        } else {
            Intent(Intent.ACTION_VIEW, uri)
        }
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            // No app handles this scheme; the page stays where it is.
        }
        return true
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mainFrameFailed = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (!mainFrameFailed) agentWeb?.hideErrorView()
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        if (request?.isForMainFrame == true) {
            mainFrameFailed = true
            agentWeb?.showErrorView()
        }
    }
}
