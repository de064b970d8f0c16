/*
 * Wraps one attached AliPlayer and mirrors its callbacks into Compose snapshot state that the UI
 * can observe: loading, playback state, first-frame rendering and duration. Call attachPlayer
 * before prepare, play, pause or seekTo, because each of these does nothing while no player is
 * attached. detachPlayer unhooks every listener that setupListeners installed, then stops and
 * drops the player. Position is not pushed by any callback, so callers must poll updatePosition
 * while playback runs.
 */
package me.torvarex.app.ui.society.video

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource

class VideoPlayerState {
    private var aliPlayer: AliPlayer? = null

    fun getAliPlayer(): AliPlayer? = aliPlayer

    // --- Compose 状态 ---
    var isLoading by mutableStateOf(false)
        private set
    var currentPosition by mutableLongStateOf(0L)
        private set
    var duration by mutableLongStateOf(0L)
        private set
    var currentState by mutableStateOf(CurrentState.IDLE)
        private set
    var isFirstFrameRendered by mutableStateOf(false)
        private set

    var isPlaying by mutableStateOf(false)
        private set

    /**
     * isPlaying only changes in the state-change callback, so right after play or pause it can
     * still show the old value until the player reports back.
     */
    fun togglePlay() {
        when {
            // 如果当前正在播放，则暂停
            isPlaying -> pause()
            // 如果播放完成，则重新播放
            currentState == CurrentState.COMPLETION -> play()
            // 其他情况直接启动播放
            else -> play()
        }
    }

    /**
     * The listeners are bound to the player given here, so replacing the player means calling
     * attachPlayer again.
     */
    fun attachPlayer(player: AliPlayer) {
        this.aliPlayer = player
        setupListeners()
    }

    /**
     * Listeners are cleared before stop, so state changes that stop may cause cannot write into
     * this object after it is detached.
     */
    fun detachPlayer() {
        isPlaying = false
        aliPlayer?.apply {
            setOnErrorListener(null)
            setOnPreparedListener(null)
            setOnLoadingStatusListener(null)
            setOnInfoListener(null)
            setOnStateChangedListener(null)
            setOnRenderingStartListener(null)
            stop()
        }
        aliPlayer = null
    }

    fun play() = aliPlayer?.start()
    fun pause() = aliPlayer?.pause()

    fun prepare(path: String) {
        // This is reset on each new source so the rendering-start callback marks the first frame
        // of this path, not a previous one.
        isFirstFrameRendered = false
        val urlSource = UrlSource().apply { uri = path }
        aliPlayer?.setDataSource(urlSource)
        aliPlayer?.prepare()
    }

    fun seekTo(position: Long) = aliPlayer?.seekTo(position)

    /**
     * It reads from the player and writes each field only when the value differs, so a poll with
     * no change leaves the snapshot state untouched.
     */
    fun updatePosition() {
        val p = aliPlayer ?: return
        if (currentPosition != p.currentPosition) currentPosition = p.currentPosition
        val d = p.duration
        if (duration != d) duration = d
    }

    // 内部逻辑：设置所有回调
    private fun setupListeners() {
        aliPlayer?.setOnErrorListener {
            isLoading = false
            aliPlayer?.stop()
        }

        aliPlayer?.setOnPreparedListener {
            aliPlayer?.let { if (duration != it.duration) duration = it.duration }
        }
        aliPlayer?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                isLoading = true
            }

            override fun onLoadingProgress(p: Int, s: Float) {}
            override fun onLoadingEnd() {
                isLoading = false
            }
        })
        aliPlayer?.setOnRenderingStartListener { isFirstFrameRendered = true }
        // The integer state is treated as an index into CurrentState.entries: 3 maps to
        // entries[3], while a negative or too-large value falls back to IDLE.
        aliPlayer?.setOnStateChangedListener { newState ->
            // 更新状态并映射枚举，越界时回退为 IDLE
            this.currentState =
                if (newState in CurrentState.entries.indices) CurrentState.entries[newState]
                else CurrentState.IDLE

            // 同步播放/暂停图标逻辑：只有 STARTED 视为正在播放
            isPlaying = this.currentState == CurrentState.STARTED

        }
    }
}
