// Stand-in for AgentWeb's settings contract (the WebView wrapper library is not served): applies settings to a WebView and exposes them.
package com.just.agentweb

import android.webkit.WebSettings
import android.webkit.WebView

interface IAgentWebSettings<T : WebSettings> {
    /** Applies this configuration to [view] and returns itself. */
    fun toSetting(view: WebView?): IAgentWebSettings<*>

    /** The settings of the WebView last configured by [toSetting]. */
    val webSettings: T
}
