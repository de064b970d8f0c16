package me.torvarex.app.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import me.torvarex.app.R

// 顶部渐变背景
@Composable
fun CommonTopBg() {
    val topColor = colorResource(R.color.color_F7FFE4)
    val bottomColor = colorResource(R.color.color_FFFFFF)
    // Fades over 100dp from topColor at the top to bottomColor with alpha forced to 0, so the bottom edge
    // is fully transparent and blends into what lies beneath.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .background(
                Brush.verticalGradient(
                    listOf(topColor, bottomColor.copy(alpha = 0f))
                )
            )
    )
}
