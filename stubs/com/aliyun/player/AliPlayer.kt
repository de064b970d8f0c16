// Stand-in for the video player SDK's player (a video player, not rebuilt): it decodes no frames,
// but keeps a player's state (source, prepared/started/paused/stopped, loop, autoplay, surface,
// position) and calls its listeners as the state changes. prepare reads the source's duration with
// media3's MetadataRetriever and reports prepared (or an error) when that is done; a start asked
// for meanwhile runs then. Position advances with the clock while started, within the duration.
package com.aliyun.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.MetadataRetriever
import android.view.Surface
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.source.UrlSource

class AliPlayer internal constructor(val context: Context) : IPlayer {
    private var onErrorListener: IPlayer.OnErrorListener? = null
    private var onPreparedListener: IPlayer.OnPreparedListener? = null
    private var onLoadingStatusListener: IPlayer.OnLoadingStatusListener? = null
    private var onInfoListener: IPlayer.OnInfoListener? = null
    private var onStateChangedListener: IPlayer.OnStateChangedListener? = null
    private var onRenderingStartListener: IPlayer.OnRenderingStartListener? = null

    var state: Int = IPlayer.STATE_IDLE
        private set
    var dataSource: String? = null
        private set
    var isLoop: Boolean = false
        private set
    var isAutoPlay: Boolean = false
        private set
    var surface: Surface? = null
        private set
    var isReleased: Boolean = false
        private set
    /** Whether the current source has reported its first frame since it was prepared. */
    var isRenderingStarted: Boolean = false
        private set

    private var positionBase = 0L
    private var startedAt = 0L
    private val mainHandler = Handler(Looper.getMainLooper())
    /** Counts the sources prepared, so a retrieval finishing for an older source is dropped. */
    private var preparation = 0
    private var startWhenPrepared = false

    /** The source's duration in ms, known once prepared (0 if the file doesn't tell). */
    var duration: Long = 0L
        private set

    val currentPosition: Long
        get() {
            val position = if (state == IPlayer.STATE_STARTED) positionBase + (SystemClock.elapsedRealtime() - startedAt) else positionBase
            return if (duration <= 0L) position else if (isLoop) position % duration else position.coerceAtMost(duration)
        }

    fun setOnErrorListener(listener: IPlayer.OnErrorListener?) { onErrorListener = listener }
    fun setOnPreparedListener(listener: IPlayer.OnPreparedListener?) { onPreparedListener = listener }
    fun setOnLoadingStatusListener(listener: IPlayer.OnLoadingStatusListener?) { onLoadingStatusListener = listener }
    fun setOnInfoListener(listener: IPlayer.OnInfoListener?) { onInfoListener = listener }
    fun setOnStateChangedListener(listener: IPlayer.OnStateChangedListener?) { onStateChangedListener = listener }
    fun setOnRenderingStartListener(listener: IPlayer.OnRenderingStartListener?) { onRenderingStartListener = listener }

    fun setLoop(loop: Boolean) { isLoop = loop }
    fun setAutoPlay(autoPlay: Boolean) { isAutoPlay = autoPlay }

    fun setDataSource(source: UrlSource) {
        if (isReleased) return
        dataSource = source.uri
        positionBase = 0L
        duration = 0L
        preparation++
        startWhenPrepared = false
        isRenderingStarted = false
        moveTo(IPlayer.STATE_INITIALIZED)
    }

    fun prepare() {
        if (isReleased) return
        val uri = dataSource
        if (uri.isNullOrBlank()) {
            moveTo(IPlayer.STATE_ERROR)
            onErrorListener?.onError(ErrorInfo(ERROR_NO_SOURCE, "no data source set before prepare"))
            return
        }
        onLoadingStatusListener?.onLoadingBegin()
        val current = ++preparation
        val retriever = MetadataRetriever.Builder(context, MediaItem.fromUri(uri)).build()
        val durationUs = retriever.retrieveDurationUs()
        durationUs.addListener({
            retriever.close()
            if (isReleased || current != preparation) return@addListener
            val result = runCatching { durationUs.get() }
            onLoadingStatusListener?.onLoadingProgress(100, 0f)
            onLoadingStatusListener?.onLoadingEnd()
            result.onSuccess { us ->
                duration = if (us == C.TIME_UNSET) 0L else us / 1000
                moveTo(IPlayer.STATE_PREPARED)
                onPreparedListener?.onPrepared()
                if (isAutoPlay || startWhenPrepared) start()
            }.onFailure { e ->
                moveTo(IPlayer.STATE_ERROR)
                onErrorListener?.onError(ErrorInfo(ERROR_LOAD, "can't open $uri: ${e.cause ?: e}"))
            }
        }, mainHandler::post)
    }

    fun start() {
        if (isReleased) return
        if (state == IPlayer.STATE_INITIALIZED) startWhenPrepared = true
        when (state) {
            IPlayer.STATE_PREPARED, IPlayer.STATE_PAUSED, IPlayer.STATE_COMPLETION -> {
                if (state == IPlayer.STATE_COMPLETION) positionBase = 0L
                startedAt = SystemClock.elapsedRealtime()
                moveTo(IPlayer.STATE_STARTED)
                renderIfReady()
            }
        }
    }

    fun pause() {
        startWhenPrepared = false
        if (state != IPlayer.STATE_STARTED) return
        positionBase = currentPosition
        moveTo(IPlayer.STATE_PAUSED)
    }

    fun stop() {
        startWhenPrepared = false
        when (state) {
            IPlayer.STATE_PREPARED, IPlayer.STATE_STARTED, IPlayer.STATE_PAUSED, IPlayer.STATE_COMPLETION -> {
                positionBase = 0L
                moveTo(IPlayer.STATE_STOPPED)
            }
        }
    }

    fun seekTo(position: Long) {
        if (isReleased) return
        positionBase = position.coerceAtLeast(0L)
        startedAt = SystemClock.elapsedRealtime()
        onInfoListener?.onInfo(InfoBean(INFO_CURRENT_POSITION, positionBase))
    }

    fun setSurface(surface: Surface?) {
        this.surface = surface
        renderIfReady()
    }

    /** The surface's size changed: a started player that has not shown a frame yet shows it now. */
    fun surfaceChanged() = renderIfReady()

    /** Drops the frame shown, so the next frame on a surface counts as the first again. */
    fun clearScreen() { isRenderingStarted = false }

    /** Back to idle with no source, as a new player. Listeners and settings stay. */
    fun reset() {
        dataSource = null
        positionBase = 0L
        duration = 0L
        preparation++
        startWhenPrepared = false
        isRenderingStarted = false
        moveTo(IPlayer.STATE_IDLE)
    }

    fun releaseAsync() {
        stop()
        isReleased = true
        surface = null
        onErrorListener = null
        onPreparedListener = null
        onLoadingStatusListener = null
        onInfoListener = null
        onStateChangedListener = null
        onRenderingStartListener = null
    }

    private fun renderIfReady() {
        if (state == IPlayer.STATE_STARTED && surface != null && !isRenderingStarted) {
            isRenderingStarted = true
            onRenderingStartListener?.onRenderingStart()
        }
    }

    private fun moveTo(newState: Int) {
        if (state == newState) return
        state = newState
        onStateChangedListener?.onStateChanged(newState)
    }

    private companion object {
        /** Info code carrying the playback position, reported after a seek. */
        const val INFO_CURRENT_POSITION = 2

        /** Error code reported when prepare is called before any source was set. */
        const val ERROR_NO_SOURCE = 1

        /** Error code reported when the source can't be opened or read. */
        const val ERROR_LOAD = 2
    }
}
