/*
 * Renders one row of the comment list: it takes the comment at the given index from the held list
 * and draws it with CommentParentItem.
 */
package me.torvarex.app.ui.society.video.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import me.torvarex.app.network.entity.SocietyCommentBean

internal class VideoCommentItemsContent(
  private val `$items`: List<SocietyCommentBean>
) {
  @Composable
  public operator fun LazyItemScope.invoke(index: Int) {
    val bean = `$items`[index]
    CommentParentItem(bean)
  }
}
