/*
 * Stores composable lambdas as fields of a single object, so each one is a single shared instance:
 * one draws nothing, and the others are lazy-list item bodies for the loading, empty and load-more
 * states.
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

internal object ComposableSingletonsSelectedSociety {
  /**
   * Draws nothing when invoked.
   */
  val `lambda$792917082`: @Composable () -> Unit = {
    }

  /**
   * Filling the list viewport and centering places the loading indicator in the middle of the
   * visible list area.
   */
  val `lambda$-1028760448`: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
            CommonLoadingContent()
        }
    }

  val `lambda$-1950120969`: @Composable LazyItemScope.() -> Unit = {
        CommonEmptyPage(Modifier.fillParentMaxSize())
    }

  val `lambda$-461843735`: @Composable LazyItemScope.() -> Unit = {
        LoadingMore()
    }
}
