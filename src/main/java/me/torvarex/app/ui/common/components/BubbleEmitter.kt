/*
 * Shows a continuous stream of circular avatar images that rise from the bottom centre of an area
 * while swaying side to side, growing and fading. BubbleEmitter keeps a state list of Bubble
 * entries and a loop that adds one every 500 ms, cycling through the URLs, while fewer bubbles
 * exist than URLs. BubbleItem renders each entry with its own animations and calls back to remove
 * that entry once its rise ends, which frees a slot for the loop. Area bounds come from
 * BoxWithConstraints and are converted to pixels for the animations.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.torvarex.app.network.entity.UserInfo

@Composable
fun BubbleEmitter(
    modifier: Modifier = Modifier,
    imageUrls: List<String>
) {
    // Returning before any state is created also keeps the modulo in the loop from dividing by
    // zero.
    if (imageUrls.isEmpty()) return
    val bubbles = remember { mutableStateListOf<Bubble>() }
    // Keyed on imageUrls, so a new list restarts cycling from its first URL, while the bubble list
    // is not keyed and bubbles already on screen keep going.
    val currentIndex = remember(imageUrls) { mutableIntStateOf(0) }
    BoxWithConstraints(modifier) {
        LaunchedEffect(imageUrls) {
            // The cap equals the URL count, so 3 URLs allow 3 bubbles at once; each bubble lives
            // 3000 ms and one is added per 500 ms, so timing alone limits the count to about 6
            // whatever the list size.
            val maxConcurrentCounts = imageUrls.size
            while (true) {
                if (bubbles.size < maxConcurrentCounts) {
                    val bubble = Bubble(imageUrl = imageUrls[currentIndex.intValue])
                    bubbles.add(bubble)
                    // Wraps around, e.g. index 2 of 3 URLs becomes 0.
                    currentIndex.intValue = (currentIndex.intValue + 1) % imageUrls.size
                }
                delay(500)
            }
        }
        bubbles.forEach { bubble ->
            key(bubble.id) {
                // Remembered per bubble so the callback passed to BubbleItem keeps the same
                // identity across recompositions.
                val onFinished: () -> Unit = remember(bubble) {
                    {
                        bubbles.remove(bubble)
                    }
                }
                BubbleItem(bubble, maxHeight, maxWidth, onFinished)
            }
        }
    }
}

@Composable
private fun BubbleItem(bubble: Bubble, areaHeight: Dp, areaWidth: Dp, onFinished: () -> Unit) {
    val localDensity = LocalDensity.current
    val areaHeightPx = with(localDensity) { areaHeight.toPx() }
    val areaWidthPx = with(localDensity) { areaWidth.toPx() }
    val bubbleSizePx = with(localDensity) { BUBBLE_SIZE.toPx() }
    // Animatables are remembered without keys, so their start positions use the area size from the
    // first composition only, e.g. a 300 px area with a 90 px bubble starts at y 255.
    val offsetVertical =
        remember { Animatable(areaHeightPx - bubbleSizePx / 2) }
    val offsetHorizontal =
        remember { Animatable(areaWidthPx / 2 - bubbleSizePx / 2) }

    val scale = remember { Animatable(0.3f) }
    val alpha = remember { Animatable(0.3f) }
    // Runs four animations in parallel; only the vertical one calls onFinished, and removing the
    // bubble takes it out of composition, which cancels the other three.
    LaunchedEffect(bubble.id) {
        launch {
            offsetVertical.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = DEFAULT_ANIM_DURATION,
                    easing = LinearEasing
                )
            )
            onFinished()
        }
        launch {
            // Alpha goes 0.3, 0.8 at 1500 ms, 1.0 at 2100 ms, 0.3 at 2700 ms, then reaches the
            // target 0 at 3000 ms.
            alpha.animateTo(
                targetValue = 0f,
                animationSpec = keyframes {
                    durationMillis = DEFAULT_ANIM_DURATION // 动画总时长为 3 秒
                    0.3f at 0
                    0.8f at (durationMillis * 0.5).toInt() // 在过一半时透明度为 0.8
                    1.0f at (durationMillis * 0.7).toInt() // 在 70% 时透明度为 1.0
                    0.3f at (durationMillis * 0.9).toInt() // 在 90% 时透明度为 0.3
                }
            )
        }
        launch {
            scale.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = DEFAULT_ANIM_DURATION,
                    easing = LinearEasing
                )
            )
        }
        // One sway cycle lasts 500 + 1000 + 1000 = 2500 ms. When directionLeft is true the first
        // leg goes to rightSlide. After the first cycle about 2500 ms have passed, so the loop
        // runs again, and the rise normally removes the bubble at 3000 ms before that second cycle
        // ends.
        launch {
            val initTimestamp = withFrameNanos { it }
            val directionLeft = Random.nextBoolean()
            // The largest x that keeps the whole bubble inside the area width.
            val rightSlide = areaWidthPx - bubbleSizePx
            val leftSlide = 0f
            while (true) {
                offsetHorizontal.animateTo(
                    targetValue = if (directionLeft) rightSlide else leftSlide,
                    animationSpec = tween(
                        durationMillis = 500,
                        easing = LinearEasing
                    )
                )
                offsetHorizontal.animateTo(
                    targetValue = if (directionLeft) leftSlide else rightSlide,
                    animationSpec = tween(
                        durationMillis = 1000,
                        easing = LinearEasing
                    )
                )
                offsetHorizontal.animateTo(
                    targetValue = if (directionLeft) rightSlide else leftSlide,
                    animationSpec = tween(
                        durationMillis = 1000,
                        easing = LinearEasing
                    )
                )
                // Elapsed frame time is checked only after a full cycle, so a cycle is never cut
                // short by this check.
                val newTimestamp = withFrameNanos { it }
                val gap = newTimestamp - initTimestamp
                val ticksGotTime: Duration = gap.nanoseconds
                if (ticksGotTime.inWholeMilliseconds >= DEFAULT_ANIM_DURATION) {
                    break
                }
            }
        }
    }
    // Reading the Animatable values here recomposes this item every frame; pixel offsets are
    // turned back into dp for the offset modifier.
    AsyncImage(
        model = bubble.imageUrl,
        contentDescription = null,
        modifier = Modifier
            .offset(
                x = with(localDensity) { offsetHorizontal.value.toDp() },
                y = with(localDensity) { offsetVertical.value.toDp() }
            )
            .size(BUBBLE_SIZE)
            .scale(scale.value)
            .alpha(alpha.value)
            .clip(CircleShape),
        placeholder = defaultAvatarPlaceHolder(gender = UserInfo.Gender.UNKNOW),
        contentScale = ContentScale.Crop,
    )
}

/**
 * Shared by the rise, fade, growth and the time limit on the sway loop.
 */
private const val DEFAULT_ANIM_DURATION = 3000
private val BUBBLE_SIZE = 36.dp
