/*
 * Home-screen web fragment that builds its page in a HomeMapWebView and shows no loading
 * indicator. initView adds a "mapContent" bridge handler. The first message with isFull true
 * switches both the fragment and the web view to full screen.
 */
package me.torvarex.app.ui.web

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.JsonUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import me.torvarex.app.ui.view.HomeMapWebView

/** 首页中的H5 */
class HomeWebFragment : WebFragment() {

    /**
     * Once true it is never reset, because later mapContent messages are ignored.
     */
    private var isWebFullScreen = false

    init {
        canShowLoading = false
    }

    override fun initView(view: View) {
        super.initView(view)
        bridgeWebView.registerHandler("mapContent") { data, _ ->
            if (!isWebFullScreen) {
                isWebFullScreen = JsonUtils.getBoolean(data, "isFull", false)
                (bridgeWebView as HomeMapWebView).isWebFullScreen = isWebFullScreen
            }
        }
        bridgeWebView.isFocusable = true
        bridgeWebView.isFocusableInTouchMode = true
    }

    override fun provideWebView(): BridgeWebView {
        return HomeMapWebView(requireContext())
    }

    companion object {
        fun getInstance(): HomeWebFragment {
            return HomeWebFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
