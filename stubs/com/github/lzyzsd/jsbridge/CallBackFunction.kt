// Stand-in for the JsBridge WebView library (not served): the answer channel of one bridge call.
package com.github.lzyzsd.jsbridge

/** Receives the answer to one bridge call, as a string (usually JSON). */
fun interface CallBackFunction {
    fun onCallBack(data: String?)
}
