// Stand-in for the EVA animation player view (a video renderer, not rebuilt): a plain View that
// keeps the playback settings it is given; startPlay opens the asset and, if it exists, records
// it as playing until stopPlay. It draws nothing.
package com.yy.yyeva.view

import android.content.Context
import android.content.res.AssetManager
import android.util.AttributeSet
import android.view.View

class EvaAnimViewV3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    var muted = false
        private set
    var loopCount = 1
        private set
    var playMode = 0
        private set
    var source: String? = null
        private set
    var isPlaying = false
        private set
    /** Why the last startPlay could not play (e.g. a missing asset), or null. */
    var lastError: Throwable? = null
        private set

    fun setMute(mute: Boolean) { muted = mute }
    fun setLoop(count: Int) { loopCount = count }
    fun setVideoMode(mode: Int) { playMode = mode }

    fun startPlay(assetManager: AssetManager, assetsPath: String) {
        source = assetsPath
        lastError = runCatching { assetManager.open(assetsPath).close() }.exceptionOrNull()
        isPlaying = lastError == null
    }

    fun stopPlay() { isPlaying = false }
}
