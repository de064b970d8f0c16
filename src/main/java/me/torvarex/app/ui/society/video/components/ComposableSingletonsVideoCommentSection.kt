package me.torvarex.app.ui.society.video.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import me.torvarex.app.ui.common.components.CommonEmptyPage
import me.torvarex.app.ui.common.components.LoadingMore

/**
 * Shared instances of the comment list's fixed slots: an empty page filling the whole viewport,
 * and a loading footer.
 */
internal object ComposableSingletonsVideoCommentSection {
  // Shown when there are no comments
  internal var `lambda-1`: @Composable LazyItemScope.() -> Unit = {
    CommonEmptyPage(Modifier.fillParentMaxSize())
  }

  // Footer shown while more comments are loading
  internal var `lambda-2`: @Composable LazyItemScope.() -> Unit = {
    LoadingMore()
  }
}
