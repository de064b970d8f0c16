// Stand-in for AgentWeb (the WebView wrapper library is not served): puts a WebView into a parent
// layout, applies settings and clients, loads URLs, walks back through history, shows an error
// view when the main frame fails, and tears the WebView down.
package com.just.agentweb

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

class AgentWeb private constructor(
    val webCreator: WebCreator,
    private val errorLayout: Int,
    private val reloadViewId: Int,
) {
    val urlLoader: IUrlLoader = UrlLoader(webCreator.webView)
    val webLifeCycle: WebLifeCycle = WebLifeCycle(webCreator.webView)

    private var errorView: View? = null

    /** Goes one step back in the page history; false when there is nowhere to go back to. */
    fun back(): Boolean {
        val webView = webCreator.webView
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    internal fun showErrorView() {
        if (errorLayout == 0) return
        val parent = webCreator.webParentLayout
        val view = errorView ?: LayoutInflater.from(parent.context).inflate(errorLayout, parent, false).also {
            errorView = it
            parent.addView(it, FrameLayout.LayoutParams(-1, -1))
            // The retry view (or the whole error view when no id is given) reloads the page.
            val retry = if (reloadViewId != 0) it.findViewById<View>(reloadViewId) ?: it else it
            retry.setOnClickListener { urlLoader.reload() }
        }
        view.visibility = View.VISIBLE
        view.bringToFront()
    }

    internal fun hideErrorView() {
        errorView?.visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity?): AgentBuilder =
            AgentBuilder(requireNotNull(activity) { "AgentWeb needs an Activity" })

        @JvmStatic
        fun with(fragment: Fragment): AgentBuilder = AgentBuilder(fragment.requireActivity())
    }

    class AgentBuilder internal constructor(private val activity: Activity) {
        /** The WebView goes into [parent], wrapped in its own layout placed with [layoutParams]. */
        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams): IndicatorBuilder =
            IndicatorBuilder(Config(activity, parent, layoutParams))
    }

    class IndicatorBuilder internal constructor(private val config: Config) {
        /** No progress indicator is drawn over the page. */
        fun closeIndicator(): CommonBuilder = CommonBuilder(config)
    }

    class CommonBuilder internal constructor(private val config: Config) {
        fun setAgentWebWebSettings(settings: IAgentWebSettings<*>): CommonBuilder =
            apply { config.settings = settings }

        fun useMiddlewareWebChrome(client: WebChromeClient): CommonBuilder =
            apply { config.chromeClient = client }

        fun useMiddlewareWebClient(client: WebViewClient): CommonBuilder =
            apply { config.webClient = client }

        /** Shown over the page when the main frame fails; a tap on [clickViewId] reloads. */
        fun setMainFrameErrorView(@LayoutRes layoutRes: Int, @IdRes clickViewId: Int): CommonBuilder = apply {
            config.errorLayout = layoutRes
            config.reloadViewId = clickViewId
        }

        fun setWebView(webView: WebView?): CommonBuilder = apply { config.webView = webView }

        fun createAgentWeb(): PreAgentWeb = PreAgentWeb(config)
    }

    class PreAgentWeb internal constructor(private val config: Config) {
        private var agentWeb: AgentWeb? = null

        /** Builds the view tree and installs settings and clients; later calls do nothing. */
        fun ready(): PreAgentWeb {
            if (agentWeb != null) return this
            val webView = config.webView ?: WebView(config.activity)
            (webView.parent as? ViewGroup)?.removeView(webView)
            val webParent = FrameLayout(config.activity)
            webParent.addView(webView, FrameLayout.LayoutParams(-1, -1))
            config.parent.addView(webParent, config.layoutParams)

            (config.settings ?: AgentWebSettingsImpl()).toSetting(webView)
            val web = AgentWeb(WebCreator(webView, webParent), config.errorLayout, config.reloadViewId)
            val webClient = config.webClient ?: WebViewClient()
            webClient.agentWeb = web
            webView.webViewClient = webClient
            webView.webChromeClient = config.chromeClient ?: WebChromeClient()
            agentWeb = web
            return this
        }

        fun get(): AgentWeb = ready().agentWeb!!
    }

    internal class Config(
        val activity: Activity,
        val parent: ViewGroup,
        val layoutParams: ViewGroup.LayoutParams,
    ) {
        var settings: IAgentWebSettings<*>? = null
        var chromeClient: WebChromeClient? = null
        var webClient: WebViewClient? = null
        var errorLayout: Int = 0
        var reloadViewId: Int = 0
        var webView: WebView? = null
    }
}

/** The WebView AgentWeb created or was given, and the layout that holds it. */
class WebCreator internal constructor(
    val webView: WebView,
    val webParentLayout: FrameLayout,
)

interface IUrlLoader {
    fun loadUrl(url: String)
    fun reload()
}

internal class UrlLoader(private val webView: WebView) : IUrlLoader {
    override fun loadUrl(url: String) = webView.loadUrl(url)
    override fun reload() = webView.reload()
}

/** Ends the WebView's life with its host. */
class WebLifeCycle internal constructor(private val webView: WebView) {
    /** Stops the page, detaches the WebView from its parent and releases it. */
    fun onDestroy() {
        webView.stopLoading()
        webView.webChromeClient = null
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
    }
}
