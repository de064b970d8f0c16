/*
 * A full-width container holding a muted, looping animation view whose fixed size comes from
 * dimension resources, centered below a top margin.
 */
package me.torvarex.app.ui.view

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.yy.yyeva.view.EvaAnimViewV3
import me.torvarex.app.R

class LoginAnimationView(context: Context) : FrameLayout(context) {
    private val animView = EvaAnimViewV3(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            context.resources.getDimensionPixelSize(R.dimen.dp_368),
            context.resources.getDimensionPixelSize(R.dimen.dp_376)
        ).apply {
            topMargin = context.resources.getDimensionPixelSize(R.dimen.dp_35)
            gravity = Gravity.CENTER
        }
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        animView.setMute(true) // 是否静音
        // Int.MAX_VALUE loops keep the animation repeating for as long as it plays.
        animView.setLoop(Int.MAX_VALUE)
        animView.setVideoMode(1)
        addView(animView)
    }

    /**
     * Playback of the asset video starts on attach and stops on detach, so it runs only while the
     * view is in a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animView.startPlay(context.assets, "login.mp4")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animView.stopPlay()
    }
}
