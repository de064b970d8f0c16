// Stand-in for the video player SDK's player interface (the SDK is not served): the player's
// state numbers and the listener types a player reports through.
package com.aliyun.player

import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean

interface IPlayer {
    fun interface OnErrorListener { fun onError(errorInfo: ErrorInfo) }
    fun interface OnPreparedListener { fun onPrepared() }
    fun interface OnInfoListener { fun onInfo(infoBean: InfoBean) }
    fun interface OnStateChangedListener { fun onStateChanged(newState: Int) }
    fun interface OnRenderingStartListener { fun onRenderingStart() }

    interface OnLoadingStatusListener {
        fun onLoadingBegin()
        fun onLoadingProgress(percent: Int, netSpeed: Float)
        fun onLoadingEnd()
    }

    /** The state numbers reported to OnStateChangedListener, in order. */
    companion object {
        const val STATE_IDLE = 0
        const val STATE_INITIALIZED = 1
        const val STATE_PREPARED = 2
        const val STATE_STARTED = 3
        const val STATE_PAUSED = 4
        const val STATE_STOPPED = 5
        const val STATE_COMPLETION = 6
        const val STATE_ERROR = 7
    }
}
