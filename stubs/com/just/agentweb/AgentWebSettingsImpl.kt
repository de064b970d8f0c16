// Stand-in for AgentWeb's default WebView settings (the WebView wrapper library is not served): turns on the features a hybrid page needs; subclasses adjust them after super.
package com.just.agentweb

import android.annotation.SuppressLint
import android.webkit.WebSettings
import android.webkit.WebView

open class AgentWebSettingsImpl : IAgentWebSettings<WebSettings> {

    private var settings: WebSettings? = null

    override val webSettings: WebSettings
        get() = checkNotNull(settings) { "toSetting has not been given a WebView yet" }

    @SuppressLint("SetJavaScriptEnabled")
    override fun toSetting(view: WebView?): IAgentWebSettings<*> {
        val webView = requireNotNull(view) { "toSetting needs the WebView to configure" }
        settings = webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = true
            loadsImagesAutomatically = true
            mediaPlaybackRequiresUserGesture = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            cacheMode = WebSettings.LOAD_DEFAULT
            setSupportZoom(true)
            builtInZoomControls = false
            displayZoomControls = false
            defaultTextEncodingName = "utf-8"
        }
        return this
    }
}
