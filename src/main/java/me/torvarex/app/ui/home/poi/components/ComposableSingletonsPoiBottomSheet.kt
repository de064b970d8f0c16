/*
 * Holds one shared composable lambda that shows an AnimatedContent target as a single centered
 * line of 12sp black text, ellipsized when too long; because it lives in an object it is created
 * once and the same instance is reused on every recomposition.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/**
 * AnimatedContent 中显示名称的缓存 lambda，避免每次重组时都创建新实例。
 */
object ComposableSingletonsPoiBottomSheet {
    /**
     * A null target shows as empty text.
     */
    val animatedContentLambda: @Composable AnimatedContentScope.(String?) -> Unit = { targetState ->
        Text(
            text = targetState ?: "",
            fontSize = 12.sp,
            color = Color.Black,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}
