/*
 * Adapts web chrome events for the app. Load progress is forwarded to onLoading, with about:blank
 * always reported as 100, or complete. HTML file inputs are served by the app's Gallery picker in
 * single-selection mode.
 */
package me.torvarex.app.ui.web

import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import com.just.agentweb.WebChromeClient
import me.torvarex.app.gallery.Gallery

class CommonChromeClient(private val context: Context, private val onLoading: (progress: Int) -> Unit) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (view?.url == "about:blank") {
            onLoading(100)
        } else {
            onLoading(newProgress)
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {

        // Returning true takes over the request, so the callback must be answered once: the first
        // lambda sends null and the second sends the chosen media URIs.
        Gallery.create(context).single().forResult({
            filePathCallback?.onReceiveValue(null)
        }, {
            filePathCallback?.onReceiveValue(it.map { media -> media.uri }.toTypedArray())
        })
        return true
    }
}
