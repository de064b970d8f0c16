/*
 * A reusable web container that builds a BridgeWebView, which subclasses can replace through
 * provideWebView, and wraps it in AgentWeb inside a full-size FrameLayout. A Compose progress
 * spinner on top is driven by the chrome client's progress callback. Bridge handlers registered by
 * DefaultBridgeHandlerCreator hand back a CallBackFunction, which is stored until a
 * QrCodeResultEvent or SelectedPoiInfo arrives on the bus, answered with that result and then
 * cleared. The web client chains the bridge client's URL override and page-finished handling onto
 * AgentWeb's client, and keyboard insets become bottom padding on the root view.
 */
package me.torvarex.app.ui.web

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import kotlin.math.max
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.QrCodeResultEvent
import me.torvarex.app.bus.observeEventCore
import me.torvarex.app.ui.address.PoiActivity
import me.torvarex.app.ui.base.BaseFragment
import me.torvarex.app.ui.web.download.CustomDownloadListener
import me.torvarex.app.utils.DefaultBridgeHandlerCreator

/**
 * 基础Web容器
 */
open class WebFragment : BaseFragment() {
    companion object {
        /**
         * The bundle becomes the fragment's arguments unchanged.
         */
        fun getInstance(bundle: Bundle): WebFragment {
            return WebFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Null until initView builds it, so outside callers such as WebActivity reach it through safe
     * calls.
     */
    var agentWeb: AgentWeb? = null
        private set
    /**
     * Reading this before initView has called provideWebView throws, because it is lateinit.
     */
    lateinit var bridgeWebView: BridgeWebView
        private set

    /**
     * Only one pending bridge callback is held, so a new handler request replaces any unanswered
     * one.
     */
    private var savedCallbackFunction: CallBackFunction? = null

    /**
     * Lazy, because requireContext only works once the fragment is attached; it is first touched
     * in initView.
     */
    val loadingView by lazy {
        ComposeView(requireContext()).apply {
            setContent {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = Color.Blue,
                    strokeWidth = 5.dp
                )
            }
        }
    }

    // 是否展示loading view，子类不展示时可修改此属性
    var canShowLoading = true

    /**
     * Returns an empty FrameLayout; initView casts the view to ViewGroup and to FrameLayout, so
     * the root must stay a FrameLayout.
     */
    override fun initContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FrameLayout(requireContext()).apply {
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Forwards page-load progress from the chrome client to loading().
     */
    private val commonChromeClient by lazy {
        CommonChromeClient(requireContext()) {
            loading(it)
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        // This must come before the builder chain, because getWebClient wraps bridgeWebView in a
        // BridgeWebViewClient as soon as it is called.
        bridgeWebView = provideWebView()
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        agentWeb = AgentWeb.with(this).setAgentWebParent(view as ViewGroup, layoutParams)
            .closeIndicator().setAgentWebWebSettings(CustomSettings())
            .useMiddlewareWebChrome(commonChromeClient).useMiddlewareWebClient(getWebClient())
            .setMainFrameErrorView(R.layout.layout_web_error, R.id.retryBtn).setWebView(bridgeWebView)
            .createAgentWeb().ready().get()

        (view as FrameLayout).addView(loadingView)
        // The spinner starts hidden and is shown only once a progress update arrives.
        loadingView.visibility = View.GONE

        agentWeb?.webCreator?.webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        DefaultBridgeHandlerCreator.addDefaultHandler(bridgeWebView) {
            savedCallbackFunction = it
        }

        // This runs after createAgentWeb because it needs webCreator to be present.
        setTransparent()
        fixSoftInput(view)

        bridgeWebView.setDownloadListener(CustomDownloadListener(requireContext()))
    }

    protected fun fixSoftInput(view: View) {
        // The bottom padding tracks the keyboard height. For example, with an 800 px keyboard the
        // padding is 800 and with no keyboard it is 0. The insets are returned unconsumed, so
        // children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view) { view, insets ->
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            view.setPadding(0, 0, 0, max(imeInsets.bottom, 0))
            insets
        }
    }

    fun setTransparent() {
        agentWeb?.webCreator?.webView?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        agentWeb?.webCreator?.webParentLayout?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }

    fun loadUrl(url: String) {
        // Does nothing if initView has not yet created agentWeb.
        agentWeb?.urlLoader?.loadUrl(url)
    }

    override fun startObserve() {
        super.startObserve()
        observeEventCore(
            QrCodeResultEvent::class.java,
            null,
            mode = AppBus.EventMode.ONE_SHOT,
            minState = Lifecycle.State.STARTED
        ) { event ->
            savedCallbackFunction?.onCallBack(event.result)
            // Clearing the callback makes each bridge request receive exactly one reply, so later
            // events are not sent to a finished request.
            savedCallbackFunction = null
        }

        observeEventCore(
            PoiActivity.SelectedPoiInfo::class.java,
            null,
            mode = AppBus.EventMode.ONE_SHOT,
            minState = Lifecycle.State.STARTED
        ) { info ->
            savedCallbackFunction?.onCallBack(info.toJson())
            // This is the same one-reply rule as above, here for a POI selection serialized
            // through toJson.
            savedCallbackFunction = null
        }
    }

    fun loading(progress: Int) {
        // Subclasses set canShowLoading to false to keep the spinner hidden whatever the progress
        // value is.
        if (canShowLoading) {
            // 仅当progress在0-95之间时显示loading，否则隐藏
            loadingView.visibility = if (progress in 0..95) View.VISIBLE else View.GONE
        }
    }

    /**
     * The override assigns the field as well as returning the view; initView assigns the returned
     * value to bridgeWebView again.
     */
    protected open fun provideWebView(): BridgeWebView {
        bridgeWebView = BridgeWebView(requireContext())
        return bridgeWebView
    }

    private fun getWebClient(): WebViewClient {
        val client = BridgeWebViewClient(bridgeWebView)
        return object : WebViewClient() {
            // The bridge client is asked first. If it claims the URL, the || short-circuits and
            // AgentWeb's handling is skipped.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) =
                client.shouldOverrideUrlLoading(view, request) || super.shouldOverrideUrlLoading(
                    view, request
                )

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The bridge client's page-finished handling runs after AgentWeb's own.
                client.onPageFinished(view, url)
            }
        }
    }
}
