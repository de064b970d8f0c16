/*
 * Draws a horizontal row of star images, each filled in proportion to a fractional rating.
 * StarRatingBar clamps the rating, then gives each star the share of the rating that falls on it.
 * Star stacks an empty-star image under a full-star image and clips the full one to the left part
 * of its width. Three previews render sample ratings.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import me.torvarex.app.R

@Composable
fun StarRatingBar(
    modifier: Modifier = Modifier,
    rating: Float, // 当前评分，例如 3.5
    size: Dp = 14.dp, // 每颗星的大小
    maxRating: Int = 5
) {
    // 确保分值在 0 到 maxRating 之间
    val safeRating = rating.coerceIn(0f, maxRating.toFloat())

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top
    ) {
        // maxRating must not be negative, since coerceIn throws when its maximum is below zero;
        // with 0 the loop draws nothing.
        for (i in 0 until maxRating) {
            // 计算这颗星的填充百分比 (0.0f ~ 1.0f)
            val fillPercentage = (safeRating - i).coerceIn(0f, 1f)
            // For rating 3.8, stars 0 to 2 get 1.0, star 3 gets 0.8 and star 4 gets 0.
            Star(fillPercentage = fillPercentage, modifier = Modifier.size(size))
        }
    }
}

// 核心：单个星星渲染器
@Composable
private fun Star(
    fillPercentage: Float,
    modifier: Modifier = Modifier
) {
    // The empty star is placed first so the clipped full star draws over it; reversing the order
    // would hide the partial fill.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
    ) {
        // 1. 底部：空心星星
        Image(
            painter = painterResource(R.mipmap.ld_star_empty),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )

        // 2. 顶部：实心星星 (通过 Intersect 裁剪)
        Image(
            painter = painterResource(R.mipmap.ld_star_full),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .drawWithContent {
                    // 使用 Intersect：只绘制左侧 fillPercentage 比例的区域
                    clipRect(
                        left = 0f,
                        top = 0f,
                        right = size.width * fillPercentage,
                        bottom = size.height
                    ) {
                        // The label reaches the outer content scope, because drawContent is not
                        // available on the clipRect receiver; a fill of 0 gives a zero-width clip,
                        // so nothing is drawn.
                        this@drawWithContent.drawContent()
                    }
                }
        )
    }
}

/**
 * 预览 1：分值 2.5
 */
@Preview(
    showBackground = true,
    name = "评分预览 - 2.5分"
)
@Composable
fun StarRatingPreview() {
    // 2.5 shows fills 1, 1, 0.5, 0, 0.
    StarRatingBar(rating = 2.5f)
}

/**
 * 预览 2：满分 5.0
 */
@Preview(
    showBackground = true,
    name = "评分预览 - 满分"
)
@Composable
fun StarRatingPreviewFull() {
    StarRatingBar(rating = 5f)
}

/**
 * 预览 3：分值 3.8
 */
@Preview(
    showBackground = true,
    name = "评分预览 - 3.8分"
)
@Composable
fun StarRatingPreviewComplex() {
    // 3.8 shows a star cut off away from the half mark.
    StarRatingBar(rating = 3.8f)
}
