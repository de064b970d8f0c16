// Stand-in for the JsBridge WebView library (not served): the WebViewClient half of the bridge;
// it injects the page-side bridge script when a page finishes loading.
package com.github.lzyzsd.jsbridge

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

open class BridgeWebViewClient(private val webView: BridgeWebView) : WebViewClient() {

    /**
     * Bridge messages travel through the JavaScript interface, so only a bridge-scheme URL
     * (BridgeWebView.BRIDGE_SCHEME) is consumed here: its message is dispatched and the navigation
     * dropped. Any other URL is left to the caller.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        return webView.handleBridgeUrl(url)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return url != null && webView.handleBridgeUrl(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webView.onPageLoaded()
    }
}
