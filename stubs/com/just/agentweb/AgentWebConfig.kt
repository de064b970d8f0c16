// Stand-in for AgentWeb's configuration helpers (the WebView wrapper library is not served).
package com.just.agentweb

import android.content.Context
import android.webkit.WebStorage
import java.io.File

object AgentWebConfig {
    /** Clears the WebView's stored pages and web storage of this app. */
    @JvmStatic
    fun clearDiskCache(context: Context) {
        WebStorage.getInstance().deleteAllData()
        listOf("app_webview", "cache/WebView", "cache/org.chromium.android_webview").forEach {
            File(context.applicationInfo.dataDir, it).deleteRecursively()
        }
    }
}
