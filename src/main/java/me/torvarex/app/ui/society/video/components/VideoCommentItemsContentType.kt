/*
 * Gives the content type for a list index by applying the supplied function to the comment at that
 * index.
 */
package me.torvarex.app.ui.society.video.components

import me.torvarex.app.network.entity.SocietyCommentBean

internal class VideoCommentItemsContentType(
  private val contentType: (SocietyCommentBean) -> Any?,
  private val `$items`: List<SocietyCommentBean>
) : (Int) -> Any? {
  public operator override fun invoke(index: Int): Any? = contentType(`$items`[index])
}
