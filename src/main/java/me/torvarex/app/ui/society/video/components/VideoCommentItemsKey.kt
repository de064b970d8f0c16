/*
 * Maps a list index to a key by applying the supplied key function to the comment at that index.
 */
package me.torvarex.app.ui.society.video.components

import me.torvarex.app.network.entity.SocietyCommentBean

internal class VideoCommentItemsKey(
  private val `$key`: (SocietyCommentBean) -> Any,
  private val `$items`: List<SocietyCommentBean>
) : (Int) -> Any {
  public operator override fun invoke(index: Int): Any = `$key`(`$items`[index])
}
