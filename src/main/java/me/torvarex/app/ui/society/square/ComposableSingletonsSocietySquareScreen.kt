package me.torvarex.app.ui.society.square

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.torvarex.app.ui.common.components.LoadingMore

// 列表底部的加载更多项
internal val loadingMoreItem: @Composable LazyItemScope.() -> Unit = {
    LoadingMore()
}
