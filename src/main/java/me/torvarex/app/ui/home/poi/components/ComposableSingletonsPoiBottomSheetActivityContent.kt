/*
 * Keeps the activity card footer as one BoxScope lambda instance, so callers pass the same content
 * on every recomposition.
 */
package me.torvarex.app.ui.home.poi.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * 活动内容的固定页脚 - 使用 @Composable 函数缓存 lambda
 */
internal object ComposableSingletonsPoiBottomSheetActivityContent {
    val activityCardFooterLambda: @Composable BoxScope.() -> Unit = {
        ActivityCardFooter()
    }
}
