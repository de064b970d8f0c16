/*
 * Shows a video player's current position and length as a slider between two time labels, and lets
 * the user drag the slider to seek. VideoHorizontalIndicator reads progress from a Media3 progress
 * state and passes a position lambda and the duration to VideoHorizontalLinearProgressBar, which
 * turns them into a 0..1 fraction. Drag changes come back as onSeek calls in milliseconds. The
 * indicator pauses on the first onSeek and restores playback in onSeekFinish, and the two
 * callbacks share the playWhenReady value captured at the start of the drag.
 */
package me.torvarex.app.gallery.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import androidx.media3.ui.compose.state.rememberProgressStateWithTickInterval
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import me.torvarex.app.common.ext.formatDuration
import me.torvarex.app.utils.rememberMutableStateOf

/**
 * 横向进度指示器：
 * - 显示当前时间和总时间
 * - 可拖动滑块即时跳转
 * - 拖动时暂停播放，结束时恢复
 */
@Composable
fun VideoHorizontalIndicator(player: Player, modifier: Modifier = Modifier) {
    // The one-second interval converts to 1000 ms, so the labels and the slider move forward in
    // steps of about one second during playback.
    val playerState =
        rememberProgressStateWithTickInterval(
            player,
            1.toDuration(DurationUnit.SECONDS).inWholeMilliseconds,
        )
    // Play state captured when a drag begins; null while no drag is in progress.
    var playingBeforeSeek by remember { mutableStateOf<Boolean?>(null) }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both labels sit in fixed 32 dp boxes, so the weighted slider keeps the same width while
        // the time text changes length.
        Box(modifier = Modifier.width(32.dp), contentAlignment = Alignment.CenterStart) {
            Text(
                text = playerState.currentPositionMs.formatDuration(),
                color = Color.White,
                fontSize = 10.sp,
            )
        }
        // onSeek saves playWhenReady only while the saved value is null, which is only on the
        // first change of a drag. After the first pause the player would report false, so saving
        // again would lose the earlier play state. Each change seeks at once. onSeekFinish resets
        // the value to null so the next drag saves the state again.
        VideoHorizontalLinearProgressBar(
            modifier = Modifier.weight(1f),
            currentPositionMs = { playerState.currentPositionMs },
            durationMs = playerState.durationMs,
            onSeek = {
                if (playingBeforeSeek == null) playingBeforeSeek = player.playWhenReady
                player.pause()
                player.seekTo(it)
            },
            onSeekFinish = {
                if (playingBeforeSeek == true) player.play()
                playingBeforeSeek = null
            },
        )
        Box(modifier = Modifier.width(32.dp), contentAlignment = Alignment.CenterEnd) {
            Text(
                text = playerState.durationMs.formatDuration(),
                color = Color.White,
                fontSize = 10.sp,
            )
        }
    }
}

@Composable
fun VideoHorizontalLinearProgressBar(
    modifier: Modifier,
    currentPositionMs: () -> Long,
    durationMs: Long,
    onSeek: (Long) -> Unit,
    onSeekFinish: () -> Unit,
    trackHeight: Dp = 4.dp,
    thumbSize: Dp = 18.dp,
) {
    // The unplayed track is drawn as white at 40% alpha behind the solid white played part.
    val inactiveColor = Color.White.copy(0.4f)
    val activeColor = Color.White
    val thumbColor = Color.White
    // The remember is keyed on durationMs because the derived block captures that value.
    // derivedStateOf recomputes when any snapshot state read inside currentPositionMs changes. For
    // example, 30000 ms of 120000 ms gives 0.25, and a position past the end is clamped to 1.
    val progress by
        remember(durationMs) {
            derivedStateOf {
                // A zero or negative duration gives 0 instead of dividing by it.
                if (durationMs > 0) {
                    (currentPositionMs().toFloat() / durationMs).coerceIn(0f, 1f)
                } else {
                    0f
                }
            }
        }
    // The local slider value lets the thumb follow the finger right away, and the next line sets
    // it back to the player's progress whenever that progress changes.
    var sliderPosition by rememberMutableStateOf(progress)
    LaunchedEffect(progress) { sliderPosition = progress }
    // onValueChange turns the fraction back into milliseconds, so 0.5 of 120000 seeks to 60000,
    // and any fraction seeks to 0 when the duration is 0.
    Slider(
        value = sliderPosition,
        onValueChange = {
            sliderPosition = it
            onSeek((it * durationMs).toLong())
        },
        modifier = modifier,
        onValueChangeFinished = { onSeekFinish() },
        thumb = {
            Box(
                modifier = Modifier.size(18.dp).wrapContentSize(Alignment.Center),
                contentAlignment = Alignment.TopStart,
            ) {
                // The visible thumb is a circle of thumbSize inside a box of a fixed 18 dp.
                Box(modifier = Modifier.size(thumbSize).background(thumbColor, CircleShape))
            }
        },
        track = { sliderState ->
            Box(
                modifier = Modifier.fillMaxWidth().height(trackHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                // 整条轨道背景
                Box(
                    modifier =
                        Modifier.fillMaxSize()
                            .background(inactiveColor, CircleShape)
                )
                // 已播放部分（左侧），宽度随进度变化
                Box(
                    modifier =
                        Modifier.fillMaxWidth(sliderState.value)
                            .fillMaxHeight()
                            .background(activeColor, CircleShape)
                )
            }
        },
        valueRange = 0f..1f,
    )
}
