// Stand-in for the JsBridge WebView library (not served): a native handler the page can call.
package com.github.lzyzsd.jsbridge

/** Handles a call from the page: data is what the page sent, function answers the page. */
fun interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction)
}
