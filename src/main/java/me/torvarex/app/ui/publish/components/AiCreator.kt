/*
 * Renders an AI writing panel: a bordered card with four style chips, a tone selector, the
 * generated text in a scrollable area, a remaining-count pill and close and add buttons, plus a
 * yellow banner that can slide out beneath the card. All content and selection state is passed in
 * by the caller and every change goes back out through callbacks, so this code keeps only local
 * animation and scroll state. While aiCreateRunning is true, the style, tone, close and add taps
 * show a toast instead of calling back, and the count pill ignores taps. Whenever createCount goes
 * up, the banner slides out for three seconds.
 */
package me.torvarex.app.ui.publish.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.ui.dialog.AiTone

/**
 * Labels for the style chips, drawn left to right in this order; a chip counts as selected by
 * string equality with currentSelectedMotion, so a value outside this list highlights no chip.
 */
private val motionList = listOf("口语", "潮流", "正式", "平衡")

/**
 * Stateless apart from animation and scrolling: the caller must feed back the new selectedTone,
 * currentSelectedMotion, aiContent and createCount after each callback, since nothing here changes
 * them on its own.
 */
@Composable
fun AiCreator(
    aiContent: String,
    selectedTone: AiTone,
    createCount: Int,
    currentSelectedMotion: String,
    aiCreateRunning: Boolean,
    motionClick: (String) -> Unit,
    toneClick: (AiTone) -> Unit,
    aiCharge: () -> Unit,
    onClose: () -> Unit,
    onAddContent: () -> Unit,
) {
    // Starts at the first createCount received, so opening the panel with, say, 5 uses left does
    // not count as an increase and shows no banner.
    var lastCreateCount by remember { mutableIntStateOf(createCount) }
    // True only during the three-second window after an increase; it drives the banner's target
    // offset below.
    var buySuccessAnim by remember { mutableStateOf(false) }

    // Offset only moves the drawing, not the layout, so the outer Box keeps its size. The banner
    // is 45dp tall and bottom-aligned under the card, so a 34dp drop exposes 34dp and leaves 11dp
    // hidden behind the card's bottom edge.
    val animatedY by animateDpAsState(
        targetValue = if (buySuccessAnim) 34.dp else 0.dp,
        animationSpec = tween(durationMillis = 300),
    )
    // Shared by the scroll effect below and the text's verticalScroll, so the effect can move the
    // same view the user scrolls.
    val scrollState = rememberScrollState()
    // Runs again each time aiContent changes and animates to the largest scroll offset, keeping
    // the end of the text in view.
    LaunchedEffect(aiContent) {
        scrollState.animateScrollTo(scrollState.maxValue)
    }
    //监控AI剩余次数
    LaunchedEffect(createCount) {
        // Must be compared before lastCreateCount is overwritten. Example: going from 5 to 8 gives
        // true and shows the banner; going from 8 to 7 only stores 7.
        val increased = createCount > lastCreateCount
        lastCreateCount = createCount
        if (increased) {
            buySuccessAnim = true
            // If createCount changes again within three seconds, the effect restarts and this
            // coroutine is cancelled; finally still resets the flag, and the new run sets it again
            // if the count rose, so the three seconds start over.
            try {
                delay(3.seconds)
            } finally {
                buySuccessAnim = false
            }
        }
    }
    // Stacks the banner first and the card second, so the card is drawn on top and covers the
    // banner until it is offset down.
    Box(modifier = Modifier.fillMaxWidth()) {
        // Only the bottom corners are rounded, because the top edge stays tucked under the card.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(45.dp)
                .offset(y = animatedY)
                .background(
                    Color(0xFFFFF9D6),
                    shape = RoundedCornerShape(
                        topStart = 0.dp,
                        topEnd = 0.dp,
                        bottomEnd = 8.dp,
                        bottomStart = 8.dp
                    )
                )
                .padding(horizontal = 12.dp)
                .align(alignment = Alignment.BottomCenter),
            contentAlignment = Alignment.BottomCenter

        ) {
            // Bottom padding keeps the icon and message inside the visible strip, since the
            // banner's top stays hidden.
            Row(
                modifier = Modifier
                    .padding(bottom = 4.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,

                ) {
                Image(
                    painter = painterResource(R.mipmap.ic_buy_aicreate_success),
                    contentDescription = "",
                    modifier = Modifier.size(28.dp)
                )
                SpacerH(4.dp)
                Text(text = "购买成功，快去试试吧～", color = Color(0xFFF7A40B), fontSize = 14.sp)
            }
        }
        //Ai生成内容区域
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .border(
                    1.dp, brush = Brush.linearGradient(
                        colors = listOf(
                            Color(0xFF3776FE), Color(0xFFAF5DFF)
                        )
                    ), shape = RoundedCornerShape(12.dp)
                )
                .dropShadow(
                    shape = RoundedCornerShape(12.dp),
                    shadow = Shadow(
                        radius = 5.dp, spread = 4.dp, color = Color(0xFFE9D2FF).copy(alpha = 0.5f)
                    )
                )
                .background(
                    colorResource(R.color.color_FFFFFF),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(12.dp),
        ) {
            // Header row: style chips on the left, then the tone selector after a 20dp gap.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.spacedBy(space = 10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A selected chip is black with light text. Tapping it while AI writing runs
                    // only shows a toast, and tapping the chip that is already selected does
                    // nothing, so motionClick fires only for a real change.
                    motionList.forEach { s ->
                        Box(
                            modifier = Modifier
                                .background(
                                    if (currentSelectedMotion == s) Color(0xFF000000) else Color(
                                        0xFFEBEBED
                                    ),
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                                .noRippleClick(click = {
                                    if (aiCreateRunning) {
                                        // The same toast message is used by the style, tone, close
                                        // and add taps while aiCreateRunning is true.
                                        singleToast("AI帮写中，请稍后重试")
                                    } else if (currentSelectedMotion != s) {
                                        motionClick(s)
                                    }
                                }),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = s,
                                color = if (currentSelectedMotion == s) Color(0xFFEBEBED) else Color(
                                    0xFF888888
                                ),
                                fontSize = 14.sp
                            )
                        }
                    }
                }
                SpacerH(width = 20.dp)
                // Tone selector: it shows selectedTone's icon and title with a down arrow, and a
                // tap passes the current tone to toneClick; the label changes only when the caller
                // supplies a different selectedTone.
                Row(
                    modifier = Modifier
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(Color(0xFFFFF5E1), Color(0xFFFFFCED))
                            ),
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                        .noRippleClick(click = {
                            if (aiCreateRunning) {
                                singleToast("AI帮写中，请稍后重试")
                            } else {
                                toneClick(selectedTone)
                            }
                        }),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(selectedTone.icon),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp)
                    )
                    SpacerH(2.dp)
                    Text(
                        text = selectedTone.title,
                        color = colorResource(R.color.color_000000),
                        fontSize = 14.sp
                    )
                    SpacerH(4.dp)
                    Image(
                        painter = painterResource(R.mipmap.ic_arrow_down),
                        contentDescription = "",
                        modifier = Modifier.size(14.dp)
                    )
                }
            }
            SpacerV(8.dp)
            // weight(1f) gives the text whatever the fixed 220dp card height leaves after the
            // header, footer, spacers and 12dp padding, so longer text scrolls inside the card
            // instead of making it taller.
            Text(
                text = aiContent,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(scrollState),
                color = colorResource(R.color.color_333333),
                fontSize = 14.sp,
                lineHeight = 24.sp
            )
            SpacerV(8.dp)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Unlike the other buttons, this pill turns off its click through enable while AI
                // writing runs, so taps do nothing and no toast appears.
                Row(
                    modifier = Modifier
                        .background(
                            brush = Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFFE7F0FF), Color(0xFFE7E7FF),
                                )
                            ),
                            shape = RoundedCornerShape(50)
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                        .noRippleClick(enable = !aiCreateRunning, click = aiCharge),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows createCount as passed in, with no lower bound applied, so zero or a
                    // negative value is printed as is.
                    Text(
                        text = "剩余$createCount" + "次",
                        color = Color(0xFF3B75FE),
                        fontSize = 14.sp
                    )
                    SpacerH(2.dp)
                    Image(
                        painter = painterResource(R.mipmap.ic_publish_ai_charge),
                        contentDescription = "",
                        modifier = Modifier.size(16.dp)
                    )
                }
                // Close and add buttons sit at the right end of the footer, opposite the count
                // pill.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .border(
                                width = 0.5.dp,
                                color = colorResource(R.color.color_999999),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .background(
                                colorResource(R.color.color_FFFFFF),
                                shape = RoundedCornerShape(50)
                            )
                            .padding(horizontal = 20.dp, vertical = 6.dp)
                            .noRippleClick(click = {
                                if (aiCreateRunning) {
                                    singleToast("AI帮写中，请稍后重试")
                                } else {
                                    // Close is blocked while AI writing runs, so the panel cannot
                                    // be dismissed through this button until aiCreateRunning turns
                                    // false.
                                    onClose()
                                }
                            }),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "关闭",
                            color = colorResource(R.color.color_333333),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    SpacerH(12.dp)
                    // The add button calls onAddContent only when AI writing is not running; this
                    // code does not pass along aiContent, so the caller must already hold the text
                    // it inserts.
                    Box(
                        modifier = Modifier
                            .background(
                                Color(0xFF0C0C0C),
                                shape = RoundedCornerShape(50)
                            )
                            .padding(horizontal = 28.dp, vertical = 6.dp)
                            .noRippleClick(click = {
                                if (aiCreateRunning) {
                                    singleToast("AI帮写中，请稍后重试")
                                } else {
                                    onAddContent()
                                }
                            }),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "添加",
                            color = colorResource(R.color.color_FFFFFF),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
            }
        }
    }
}

/**
 * Calls AiCreator with fixed sample text, a count of 5, the first style label selected, nothing
 * running and empty callbacks, so the panel can be viewed alone with its banner hidden.
 */
@Composable
fun AiCreatorPreview() {
    AiCreator(
        aiContent = "在快节奏的时代浪潮中，我们总被催促着奔跑，却忘了驻足聆听内心的声音。真正的幸福。",
        selectedTone = AiTone.HAPPY,
        createCount = 5,
        currentSelectedMotion = "口语",
        aiCreateRunning = false,
        motionClick = { },
        toneClick = { },
        aiCharge = { },
        onClose = { },
        onAddContent = { }
    )

}
