/*
 * Shares three lazy-list item bodies as single-instance object fields, covering a list's loading,
 * empty and load-more states.
 */
package me.torvarex.app.ui.publish.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import me.torvarex.app.ui.common.components.CommonEmptyPage
import me.torvarex.app.ui.common.components.CommonLoadingContent
import me.torvarex.app.ui.common.components.LoadingMore

internal object ComposableSingletonsSocietyList {
  /**
   * The item is sized to the list's viewport and centered, so the loading indicator sits mid-view
   * rather than as a small top row.
   */
  val `lambda$1017890274`: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
            CommonLoadingContent()
        }
    }

  val `lambda$-761288295`: @Composable LazyItemScope.() -> Unit = {
        CommonEmptyPage(Modifier.fillParentMaxSize())
    }

  /**
   * Unlike the two states above, this one passes no modifier, so the footer keeps its own size.
   */
  val `lambda$-1053997045`: @Composable LazyItemScope.() -> Unit = {
        LoadingMore()
    }
}
