/*
 * Shows a web page inside a Compose layout by wrapping a JsBridge web view in an AgentWeb, which
 * the AndroidViewCompat factory builds once and keeps in remembered state so the effects, bus
 * observer and update block can reach it. The update block reacts to a new destination: the first
 * load goes straight there, while later changes load a blank page whose finish handler then loads
 * the latest destination. Page progress drives a loading overlay, a positive refresh flag reloads
 * the page, and release destroys the AgentWeb and clears the web view reference.
 */
package me.torvarex.app.ui.web

import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import me.torvarex.app.R
import me.torvarex.app.bus.ObserveOneShot
import me.torvarex.app.bus.events.JoinSocietyEvent
import me.torvarex.app.common.ext.findActivity
import me.torvarex.app.ui.common.components.AndroidViewCompat
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.utils.DefaultBridgeHandlerCreator

@Composable
fun WebScreen(
    modifier: Modifier = Modifier,
    destUrl: String,
    refreshFlag: Long,
    handleBack: (() -> Unit)? = null,
) {
    // Set by the chrome client as progress in 0..95, so the overlay shows at 95 and hides at 96 or
    // 100.
    var loading by remember { mutableStateOf(false) }
    val agentWebState = remember { mutableStateOf<AgentWeb?>(null) }
    val webState = remember { mutableStateOf<BridgeWebView?>(null) }
    // The client and handler closures outlive recompositions, so they read these holders to see
    // the newest destUrl and handleBack without rebuilding the web view.
    val currentDestUrl = rememberUpdatedState(destUrl)
    val currentHandle = rememberUpdatedState(handleBack)

    // Reruns on each new refreshFlag; zero or negative values skip the reload, and nothing reloads
    // before the factory has stored the AgentWeb.
    LaunchedEffect(refreshFlag) {
        if (refreshFlag > 0) {
            agentWebState.value?.urlLoader?.reload()
        }
    }
    // A join event that arrives before the factory runs, or after release has cleared webState, is
    // dropped by the null-safe call.
    ObserveOneShot<JoinSocietyEvent>(minState = Lifecycle.State.CREATED) {
        webState.value?.callHandler("joinLand", "", null)
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        AndroidViewCompat(
            factory = { context ->
                val webView = BridgeWebView(context).also {
                    webState.value = it
                }
                val mFrameLayout = FrameLayout(context)
                val commonChromeClient = CommonChromeClient(context) { newProgress ->
                    loading = newProgress in 0..95
                }
                val agentWeb = AgentWeb.with(context.findActivity())
                    .setAgentWebParent(mFrameLayout, FrameLayout.LayoutParams(-1, -1))
                    .closeIndicator()
                    .setAgentWebWebSettings(CustomSettings())
                    .useMiddlewareWebChrome(commonChromeClient)
                    .useMiddlewareWebClient(object : WebViewClient() {

                        val bridgeClient = BridgeWebViewClient(webView)
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            // The bridge client gets the first chance to consume a URL, and the
                            // default handling decides only when it returns false.
                            return bridgeClient.shouldOverrideUrlLoading(view, request) || (super.shouldOverrideUrlLoading(view, request))
                        }

                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            bridgeClient.onPageFinished(view, url)
                            // The blank page is an intermediate step; continue to the current destination
                            if (url == "about:blank") {
                                // The destination is read when the blank page finishes, so if
                                // destUrl changed again meanwhile, the newest value is the one
                                // loaded.
                                agentWebState.value?.let {
                                    it.urlLoader?.loadUrl(currentDestUrl.value)
                                }
                            }
                        }
                    })
                    .setMainFrameErrorView(R.layout.layout_web_error, R.id.retryBtn)
                    .setWebView(webView)
                    .createAgentWeb()
                    .ready()
                    .get()
                agentWeb.webCreator.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                DefaultBridgeHandlerCreator.addDefaultHandler(webView)

                if (currentHandle.value != null) {
                    // Registered only if handleBack was non-null when the view was created; a
                    // callback first supplied later is never registered, but a replaced one is
                    // still picked up through currentHandle.
                    webView.registerHandler("handleClose") { _, function ->
                        currentHandle.value?.invoke()
                        function.onCallBack("done!")
                    }
                }

                agentWebState.value = agentWeb
                return@AndroidViewCompat mFrameLayout
            },
            modifier = Modifier.fillMaxSize(), onRelease = {
                agentWebState.value?.webLifeCycle?.onDestroy()
                webState.value = null
            }, update = {
                val currentUrl = agentWebState.value?.webCreator?.webView?.url
                if (currentUrl != destUrl) {
                    // First load goes straight to the destination; otherwise go through a blank page
                    if (agentWebState.value?.webCreator?.webView?.url == null) {
                        agentWebState.value?.urlLoader?.loadUrl(destUrl)
                    } else {
                        // Example: while A is shown and destUrl becomes B, the blank page loads
                        // and its finish handler loads B, after which the update sees B equal to
                        // destUrl and stops.
                        agentWebState.value?.urlLoader?.loadUrl("about:blank")
                    }
                }
            }
        )

        // Placed after the web view in the Box, so the spinner draws on top of it.
        if (loading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CommonLoadingContent()
            }
        }
    }

}
