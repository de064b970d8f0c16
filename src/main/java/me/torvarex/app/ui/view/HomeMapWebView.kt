/*
 * Lets touches in its upper band go unconsumed unless isWebFullScreen is true; touches lower down,
 * or in full screen, get the normal web view handling.
 */
package me.torvarex.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.github.lzyzsd.jsbridge.BridgeWebView

class HomeMapWebView @JvmOverloads constructor(context :Context,attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BridgeWebView(context, attrs, defStyleAttr) {

    // 可透传事件的区域高度比例
    var touchPassThroughRatio = 0.4f

    var isWebFullScreen = false

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // 判断触摸事件的 Y 坐标，确定是否在高度比例范围内。
        if (event != null && !isWebFullScreen) {
            // Example: height 1000 and ratio 0.4 give a cut-off of 400, so a touch at y 300
            // returns false and this view leaves the event unconsumed.
            if (event.y < (height * touchPassThroughRatio).toInt()) {
                // 如果触摸事件的 Y 坐标小于设定的透传高度，则将事件传递给下层的 View。
                return false
            } else {
                // 否则，继续处理事件。
                return super.onTouchEvent(event)
            }
        } else {
            // 默认情况下，继续处理事件。
            return super.onTouchEvent(event)
        }
    }
}
