// Stand-in for the JsBridge WebView library (not served): a WebView that passes messages between
// native handlers and the page. The page side is a script injected on page load that defines
// window.WebViewJavascriptBridge (registerHandler / callHandler / init); messages go page -> native
// through a JavaScript interface and native -> page through evaluateJavascript, as JSON objects
// {handlerName, data, callbackId} for calls and {responseId, responseData} for answers.
package com.github.lzyzsd.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
open class BridgeWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private val handlers = ConcurrentHashMap<String, BridgeHandler>()
    private val responseCallbacks = ConcurrentHashMap<String, CallBackFunction>()
    private val uniqueId = AtomicLong()

    /** Messages for the page sent before its first load finished; null once they were flushed. */
    private var startupMessages: MutableList<JSONObject>? = mutableListOf()

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(NativePort(), NATIVE_PORT)
        webViewClient = BridgeWebViewClient(this)
    }

    /** Registers (or replaces) the native handler the page reaches with callHandler(handlerName). */
    fun registerHandler(handlerName: String, handler: BridgeHandler) {
        handlers[handlerName] = handler
    }

    /** Calls the page's handler handlerName with data; callBack receives the page's answer. */
    fun callHandler(handlerName: String, data: String?, callBack: CallBackFunction?) {
        val message = JSONObject().put("handlerName", handlerName).put("data", data ?: "")
        if (callBack != null) {
            val callbackId = "native_cb_${uniqueId.incrementAndGet()}_${System.currentTimeMillis()}"
            responseCallbacks[callbackId] = callBack
            message.put("callbackId", callbackId)
        }
        queueMessage(message)
    }

    /** Injects the page-side bridge and flushes what was sent before the first page was ready. */
    internal fun onPageLoaded() {
        evaluateJavascript(BRIDGE_SCRIPT, null)
        startupMessages?.let { pending ->
            startupMessages = null
            pending.forEach { dispatchToPage(it) }
        }
    }

    /** Dispatches a bridge-scheme URL's message; returns false for any other URL. */
    internal fun handleBridgeUrl(url: String): Boolean {
        if (!url.startsWith(BRIDGE_SCHEME)) return false
        handleMessageFromPage(Uri.decode(url.substring(BRIDGE_SCHEME.length)))
        return true
    }

    private fun queueMessage(message: JSONObject) {
        runOnMain {
            val pending = startupMessages
            if (pending != null) pending.add(message) else dispatchToPage(message)
        }
    }

    private fun dispatchToPage(message: JSONObject) {
        val quoted = JSONObject.quote(message.toString())
        evaluateJavascript(
            "window.WebViewJavascriptBridge && window.WebViewJavascriptBridge._handleMessageFromNative($quoted);",
            null
        )
    }

    private fun handleMessageFromPage(json: String) {
        val message = runCatching { JSONObject(json) }.getOrNull() ?: return
        val responseId = message.optString("responseId")
        if (responseId.isNotEmpty()) {
            val responseData = if (message.isNull("responseData")) null else message.optString("responseData")
            responseCallbacks.remove(responseId)?.onCallBack(responseData)
            return
        }
        val callbackId = message.optString("callbackId")
        val answer = CallBackFunction { responseData ->
            // A call the page made without a callback gets no answer.
            if (callbackId.isNotEmpty()) {
                queueMessage(JSONObject().put("responseId", callbackId).put("responseData", responseData ?: ""))
            }
        }
        val data = if (message.isNull("data")) null else message.optString("data")
        handlers[message.optString("handlerName")]?.handler(data, answer)
    }

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else post(block)
    }

    private inner class NativePort {
        // Called on the WebView's JavaScript thread; handlers run on the main thread.
        @JavascriptInterface
        fun postMessage(json: String) {
            post { handleMessageFromPage(json) }
        }
    }

    companion object {
        const val BRIDGE_SCHEME = "jsbridge://message/"
        private const val NATIVE_PORT = "__JsBridgeNative"

        private val BRIDGE_SCRIPT = """
            (function () {
              if (window.WebViewJavascriptBridge) { return; }
              var port = window.$NATIVE_PORT;
              var handlers = {};
              var callbacks = {};
              var defaultHandler = null;
              var uid = 0;
              function send(message) { port.postMessage(JSON.stringify(message)); }
              function toText(data) {
                return (data === undefined || data === null || typeof data === 'string') ? data : JSON.stringify(data);
              }
              function callHandler(handlerName, data, responseCallback) {
                var message = { handlerName: handlerName };
                var text = toText(data);
                if (text !== undefined && text !== null) { message.data = text; }
                if (typeof responseCallback === 'function') {
                  var callbackId = 'js_cb_' + (++uid) + '_' + new Date().getTime();
                  callbacks[callbackId] = responseCallback;
                  message.callbackId = callbackId;
                }
                send(message);
              }
              function handleMessageFromNative(json) {
                var message = JSON.parse(json);
                if (message.responseId) {
                  var callback = callbacks[message.responseId];
                  delete callbacks[message.responseId];
                  if (callback) { callback(message.responseData); }
                  return;
                }
                var respond = function (responseData) {
                  if (message.callbackId) {
                    send({ responseId: message.callbackId, responseData: toText(responseData) });
                  }
                };
                var handler = handlers[message.handlerName] || defaultHandler;
                if (handler) { handler(message.data, respond); }
              }
              window.WebViewJavascriptBridge = {
                init: function (handler) { defaultHandler = handler; },
                registerHandler: function (handlerName, handler) { handlers[handlerName] = handler; },
                callHandler: callHandler,
                _handleMessageFromNative: handleMessageFromNative
              };
              var readyEvent = document.createEvent('Events');
              readyEvent.initEvent('WebViewJavascriptBridgeReady');
              readyEvent.bridge = window.WebViewJavascriptBridge;
              document.dispatchEvent(readyEvent);
            })();
        """.trimIndent()
    }
}
