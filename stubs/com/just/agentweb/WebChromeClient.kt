// Stand-in for AgentWeb's chrome client base (the WebView wrapper library is not served): a plain android.webkit.WebChromeClient that AgentWeb installs on its WebView.
package com.just.agentweb

open class WebChromeClient : android.webkit.WebChromeClient()
