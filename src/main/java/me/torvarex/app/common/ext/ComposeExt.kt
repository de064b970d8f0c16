/*
 * Compose helpers for unit conversion, spacers, debounced and multi-tap click modifiers, hosting a
 * ComposeView inside a FrameLayout, rendering content at a fixed font scale, conditional list
 * scrolling, bottom inset padding, and pan/zoom gestures. The click modifiers keep their counters
 * and timestamps in remembered state inside composed, so each modified element tracks its own
 * taps. The gesture detector passes centroid, pan and zoom changes to a callback, which can hand
 * them to calculateNewOffset to get an offset clamped to the zoomed content.
 */
package me.torvarex.app.common.ext

import android.content.Context
import android.os.SystemClock
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import me.torvarex.app.utils.KVUtils

@Composable
fun dp2sp(value: Dp): TextUnit {
    // toSp divides by the current fontScale, so 16.dp at fontScale 1.25 gives 12.8.sp, which
    // renders at the same physical size as 16.dp.
    val density = LocalDensity.current
    return density.run {
        value.toSp()
    }
}

@Composable
fun SpacerH(width: Dp) {
    Spacer(modifier = Modifier.width(width))
}

@Composable
fun SpacerV(height: Dp) {
    Spacer(modifier = Modifier.height(height))
}

// 扩展函数：无水波纹点击
fun Modifier.noRippleClick(
    enable: Boolean = true,
    debounceTime: Long = 500L,
    /**  注意，这里是！！！非挂起函数！！！！ */
    click: () -> Unit,
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }

    // The debounced lambda below is remembered, so it reads the latest click through this State
    // instead of capturing the first one.
    val clickAction = rememberUpdatedState(click)

    // Starts at 0, so the first click passes once uptime reaches debounceTime.
    val lastClickTime = remember { mutableLongStateOf(0L) }

    // clickAction is the same State object on every recomposition, so in practice the lambda is
    // rebuilt only when debounceTime changes.
    val clickWithDebounce = remember(debounceTime, clickAction) {
        {
            val currentTime = SystemClock.uptimeMillis()
            // Ignored clicks do not move the timestamp: with a 500 ms debounce, clicks at 1000,
            // 1300 and 1500 ms run the first and third only.
            if (currentTime - lastClickTime.longValue >= debounceTime) {
                lastClickTime.longValue = currentTime
                clickAction.value.invoke()
            }
        }
    }

    Modifier.clickable(
        interactionSource = interactionSource,
        indication = null,
        enabled = enable,
        onClick = clickWithDebounce
    )
}

/**
 * c must implement both LifecycleOwner and SavedStateRegistryOwner, or the casts throw
 * ClassCastException. The frame itself is built with the ComposeView's own context, and addView
 * throws if the ComposeView already has a parent.
 */
fun ComposeView.inPopupWindow(c: Context): FrameLayout {
    return FrameLayout(context).also {
        it.id = android.R.id.content
        it.setViewTreeLifecycleOwner(c as LifecycleOwner)
        it.setViewTreeSavedStateRegistryOwner(c as SavedStateRegistryOwner)
        it.layoutParams = FrameLayout.LayoutParams(
            WRAP_CONTENT, WRAP_CONTENT
        )
        it.addView(this)
    }

}


fun Modifier.multiClick(
    requiredClicks: Int = 7,
    timeout: Duration = 1.seconds,
    onTriggered: () -> Unit
): Modifier = composed {
    // Holds the number of taps counted so far and the wall-clock time of the last one.
    val clickState = remember { mutableStateOf(0 to 0L) }
    val interactionSource = remember { MutableInteractionSource() }
    // onTriggered is a key, so a new lambda on each recomposition rebuilds this action, while the
    // count in clickState carries over.
    val clickAction = remember(timeout, requiredClicks, onTriggered) {
        {
            val currentTime = System.currentTimeMillis()
            val (count, lastTime) = clickState.value

            // The timeout applies between consecutive taps, not to the whole series. The first tap
            // compares against 0L and always lands in the else branch, which starts the count at
            // 1.
            if (currentTime - lastTime <= timeout.inWholeMilliseconds) {
                val newCount = count + 1
                clickState.value = newCount to currentTime
                if (newCount == requiredClicks) {
                    onTriggered()
                    // After the required number of taps the state resets, so the next tap starts a
                    // new series at 1.
                    clickState.value = 0 to 0L
                }
            } else {
                clickState.value = 1 to currentTime
            }
        }
    }

    this.clickable(interactionSource = interactionSource, indication = null, onClick = clickAction)
}

fun ComposeView.setNoScaleContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit
) {
    // Set before setContent so the composition created there uses this parent. With null, the view
    // looks up a parent from its window.
    setParentCompositionContext(parent)
    setContent {
        val baseDensity = LocalDensity.current
        // Keeps the pixel density but fixes fontScale at 1, so sp text inside content ignores the
        // system font size setting.
        val density = remember(baseDensity) {
            Density(density = baseDensity.density, fontScale = 1f)
        }
        CompositionLocalProvider(LocalDensity provides density) {
            content()
        }
    }
}

/** 当且仅当index对应的item在可视区域外(部分可见或完全隐藏)时，执行滚动 */
suspend fun LazyListState.scrollToItemIfHidden(index: Int) {
    // Visible means wholly inside the viewport. With a viewport of 0..1000, an item at offset 950
    // with size 100 ends at 1050, so it counts as hidden and is scrolled to. Items missing from
    // visibleItemsInfo also count as hidden.
    val layoutInfo = layoutInfo
    val isVisible = layoutInfo.visibleItemsInfo.find { it.index == index }?.let {
        it.offset >= layoutInfo.viewportStartOffset
                && (it.offset + it.size) <= layoutInfo.viewportEndOffset
    } ?: false
    if (!isVisible) {
        scrollToItem(index)
    }
}

/**
 * 为底部导航栏添加安全区域padding
 * 适用于带有导航栏的Android设备，避免内容被导航栏遮挡
 *
 * 注意：此扩展函数使用@Composable注解，因为WindowInsets需要在Composable内部使用
 * 在使用时，需要确保在Composable函数内部调用
 */
@Composable
fun Modifier.navigationBarSafePadding(): Modifier {
    // getBottom returns pixels. It returns 0 where no navigation bar inset applies, and then 16.dp
    // is used instead.
    val navigationBarPadding = WindowInsets.navigationBars
    val density = LocalDensity.current

    // 缓存计算结果以提升性能
    val bottomInset = navigationBarPadding.getBottom(density)
    // At density 2.625, an inset of 63 px becomes 24.dp.
    val bottomPadding = remember(bottomInset, density) {
        // 如果底部inset小于等于0，使用默认值16.dp，否则使用实际值
        if (bottomInset <= 0) 16.dp else bottomInset.toDp(density)
    }

    // Runs on every recomposition and stores the dp number itself, not pixels.
    KVUtils.putFloat("navigation_bar_height", bottomPadding.value)
    return this.padding(bottom = bottomPadding)
}

/**
 * 将像素值转换为dp值
 */
private fun Int.toDp(density: androidx.compose.ui.unit.Density): androidx.compose.ui.unit.Dp {
    return with(density) { this@toDp.toDp() }
}

/**
 * 为底部导航栏提供默认的padding值
 * 当无法获取导航栏高度时使用此作为后备方案
 */
fun androidx.compose.foundation.layout.PaddingValues.calculateBottomPaddingWithFallback(
    min: Dp = 16.dp
): Dp {
    // A bottom padding of 0.dp gives 16.dp, while 34.dp is kept as it is.
    val currentPadding = calculateBottomPadding()
    return max(currentPadding, min)
}

/**
 * Consumption is left to the caller: the callback gets a consume lambda and decides whether this
 * gesture's pointer changes stop here.
 */
suspend fun PointerInputScope.detectTransformGesturesWithManualConsuming(
    panZoomLock: Boolean = false,
    onGesture: (
        centroid: Offset,
        pan: Offset,
        zoom: Float,
        rotation: Float,
        consume: () -> Unit
    ) -> Unit,
) {
    // Accumulators reset at the start of each gesture.
    awaitEachGesture {
        var rotation = 0f
        var zoom = 1f
        var pan = Offset.Zero
        var pastTouchSlop = false
        val touchSlop = viewConfiguration.touchSlop
        var lockedToPanZoom = false

        // The gesture starts even if a child has already consumed the down event.
        awaitFirstDown(requireUnconsumed = false)

        // Loops until any change arrives consumed, which cancels the gesture, or no pointer is
        // still pressed.
        do {
            val event = awaitPointerEvent()
            val canceled = event.changes.any { it.isConsumed }

            if (!canceled) {
                val zoomChange = event.calculateZoom()
                val rotationChange = event.calculateRotation()
                val panChange = event.calculatePan()

                if (!pastTouchSlop) {
                    zoom *= zoomChange
                    rotation += rotationChange
                    pan += panChange

                    val centroidSize = event.calculateCentroidSize(useCurrent = false)
                    // Turns zoom and rotation into pixel distances at the centroid radius. With a
                    // centroid size of 100 px, zoom 1.1 gives 10 px and 5 degrees of rotation
                    // gives about 8.7 px, each compared against touchSlop.
                    val zoomMotion = abs(1 - zoom) * centroidSize
                    val rotationMotion = abs(rotation * PI.toFloat() * centroidSize / 180f)
                    val panMotion = pan.getDistance()

                    if (zoomMotion > touchSlop ||
                        rotationMotion > touchSlop ||
                        panMotion > touchSlop
                    ) {
                        pastTouchSlop = true
                        // If the user is panning more than pinching or rotating, panZoomLock can cause
                        // the gesture to be locked to pan/zoom, and rotation to be ignored (even if it's
                        // greater than the touch slop).
                        lockedToPanZoom = panZoomLock && rotationMotion < touchSlop
                    }
                }

                if (pastTouchSlop) {
                    val centroid = event.calculateCentroid(useCurrent = false)
                    // Once locked to pan and zoom, rotation is reported as 0 for the rest of the
                    // gesture.
                    val effectiveRotation = if (lockedToPanZoom) 0f else rotationChange


                    // Events that change nothing skip the callback.
                    if (
                        effectiveRotation != 0f ||
                        zoomChange != 1f ||
                        panChange != Offset.Zero
                    ) {
                        onGesture(centroid, panChange, zoomChange, effectiveRotation) {
                            // Only moved pointers are consumed. If the callback never calls
                            // consume, the events stay available to other handlers.
                            event.changes.forEach {
                                if (it.positionChanged()) {
                                    it.consume()
                                }
                            }
                        }
                    }
                }
            }
        } while (!canceled && event.changes.any { it.pressed })
    }
}

// 使用 fun 函数计算新偏移，需要屏幕参数
fun Offset.calculateNewOffset(
    centroid: Offset,
    pan: Offset,
    zoom: Float,
    gestureZoom: Float,
    size: IntSize
): Offset {
    // The scale never drops below 1, so content can't be shown smaller than its size.
    val newScale = max(1f, zoom * gestureZoom)
    // Keeps the content point under the centroid fixed while applying pan in old-scale units. From
    // offset (0,0) with centroid (200,0), zoom 1, gestureZoom 2 and no pan, newScale is 2 and x
    // becomes 200 - 100 = 100.
    val newOffset = (this + centroid / zoom) -
            (centroid / newScale + pan / zoom)
    // newScale, which is at least 1, sets the bound, so the range is never empty. Width 1000 at
    // scale 2 allows x in 0..500; at scale 1 only 0.
    val x = newOffset.x.coerceIn(0f, (size.width / newScale * (newScale - 1f)))
    val y = newOffset.y.coerceIn(0f, (size.height / newScale * (newScale - 1f)))
    return Offset(x, y)
}
