/*
 * Binds a VideoPlayerState to Compose. For each path, a pooled AliPlayer is acquired, attached and
 * prepared. When the path changes or the composable leaves, the player is detached and then
 * recycled, so the pool gets it back without this state's listeners. While isPlaying is true, a
 * coroutine polls the position every 30 ms, and a lifecycle observer pauses in the background and
 * resumes only what was playing.
 */
package me.torvarex.app.ui.society.video

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun rememberVideoPlayerState(path: String): VideoPlayerState {
    val context = LocalContext.current
    // The state object survives path changes, so only the player behind it is swapped.
    val state = remember { VideoPlayerState() }
    DisposableEffect(path) {
        val player = AliPlayerPool.acquire(context)
        state.attachPlayer(player)
        state.prepare(path)

        onDispose {
            state.detachPlayer()
            AliPlayerPool.recycle(player)
        }
    }
    // Keyed on isPlaying, this restarts whenever playback toggles, and it ends polling as soon as
    // playback stops.
    LaunchedEffect(state.isPlaying) {
        if (!state.isPlaying) return@LaunchedEffect
        while (isActive) {
            state.updatePosition()
            delay(30)
        }
    }
    // 调用私有的生命周期子函数
    PlayerLifecycle(state)



    return state
}



@Composable
private fun PlayerLifecycle(state: VideoPlayerState) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // 标记变量：记录是否因为进入后台而暂停
    val wasPlaying = remember { mutableStateOf(false) }

    DisposableEffect(state) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // wasPlaying is captured before pausing, because pause will soon make isPlaying
                // false.
                Lifecycle.Event.ON_PAUSE -> {
                    // 【核心优化】进后台前，记录当前播放状态
                    wasPlaying.value = state.isPlaying
                    state.pause()
                }

                Lifecycle.Event.ON_RESUME -> {
                    // 【核心优化】回前台时，只有之前在播放，才继续播放
                    if (wasPlaying.value) {
                        state.play()
                    }
                }

                else -> {}
            }
        }

        lifecycle.addObserver(observer)

        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}
