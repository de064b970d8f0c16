/*
 * Shows an AI chat entry made of a 48dp icon with a tip bubble to its left that slides in and
 * fades in shortly after first composition, then slides back out. A one-shot LaunchedEffect flips
 * one boolean state, and updateTransition turns it into two spring-animated floats, a horizontal
 * offset and an alpha. The bubble's graphicsLayer applies both floats inside a clipped 128x28dp
 * box, so when collapsed the bubble sits past the box's right edge and is not drawn. The whole
 * 48dp-high area calls onClick without a ripple.
 */
package me.torvarex.app.ui.home.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.utils.rememberMutableStateOf

/**
 * ai聊天入口
 */
@Composable
fun AiChatContainer(
    onClick: () -> Unit
) {
    // This one flag drives both animations; starting false keeps the bubble hidden until the timed
    // sequence first expands it.
    var isExpanded by rememberMutableStateOf(false)
    // 137dp is wider than the 128dp clip box, so at full offset the bubble lies entirely outside
    // the clipped area.
    val tipWidth = 137.dp
    // Converted once to pixels because graphicsLayer translationX is in pixels, e.g. at density
    // 3.0 this gives 411f.
    val widthPx = with(LocalDensity.current) { tipWidth.toPx() }

    // 定时切换状态
    LaunchedEffect(Unit) {
        // 1. 等待 1.5秒后触发展开
        delay(1.5.seconds)
        // Keyed on Unit, so the sequence runs once each time the composable enters composition;
        // leaving composition cancels it, and re-entering starts again from collapsed.
        isExpanded = true

        // 2. 停留 3秒后收起
        delay(3.seconds)
        // After this step nothing sets the flag to true again, so the bubble stays hidden for the
        // rest of this composition.
        isExpanded = false
    }

    // 使用 updateTransition 驱动多个属性的动画
    val transition = updateTransition(targetState = isExpanded, label = "ChatBubble")

    // 定义平移对齐动画（往右移出 137dp）
    val offsetX by transition.animateFloat(
        transitionSpec = { spring(stiffness = Spring.StiffnessLow) },
        label = "Translation"
    ) { expanded ->
        if (expanded) 0f else widthPx
    }

    // 定义透明度动画
    val alpha by transition.animateFloat(
        transitionSpec = { spring(stiffness = Spring.StiffnessLow) },
        label = "Alpha"
    ) { expanded ->
        if (expanded) 1f else 0f
    }


    // 外层容器：靠右对齐
    Box(
        modifier = Modifier
            .height(48.dp)
            .noRippleClick(click = onClick),
        contentAlignment = Alignment.CenterEnd
    ) {
        // 核心容器：
        Box(
            modifier = Modifier
                .padding(end = 57.dp)
                .size(width = 128.dp, height = 28.dp)
                .graphicsLayer { clip = true },
            contentAlignment = Alignment.TopStart // 内部默认靠左，依靠 translationX 调整
        ) {
            // The bubble fills the clip box, and its background and border are drawn after the
            // layer, so they move and fade together with the text.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // Reading the animated values inside the layer lambda updates only the
                        // draw layer on each frame, without recomposing or re-measuring the
                        // bubble.
                        this.translationX = offsetX
                        this.alpha = alpha
                    }
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(topStart = 8.dp, topEnd = 2.dp, bottomStart = 8.dp, bottomEnd = 8.dp)
                    )
                    .border(
                        width = 1.dp,
                        brush = Brush.linearGradient(colors = listOf(Color(0xFF455EFF), Color(0xFF05EB69))),
                        shape = RoundedCornerShape(topStart = 8.dp, topEnd = 2.dp, bottomStart = 8.dp, bottomEnd = 8.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // 文字内容
                Text(
                    text = "灵蝶AI，想你所想",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LocalTextStyle.current.copy(
                        brush = Brush.linearGradient(
                            colors = listOf(Color.Black, Color(0xFF4555FF),Color(0xFF02DD9C))
                        ),
                        fontSize = 12.sp
                    )
                )
            }
        }

        // 右侧图标
        AsyncImage(
            model = R.mipmap.ic_ai_chat,
            contentDescription = null,
            modifier = Modifier.size(48.dp)
        )
    }
}
